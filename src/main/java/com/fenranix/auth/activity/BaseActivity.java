/*
 * FragmentActivity subclass that adds no members of its own.
 */
package com.fenranix.auth.activity;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
