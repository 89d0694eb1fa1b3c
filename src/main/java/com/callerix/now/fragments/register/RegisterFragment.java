/*
 * Declares RegisterFragment with no members of its own, so all its behavior comes from
 * BaseRegisterFragment.
 */
package com.callerix.now.fragments.register;

public class RegisterFragment extends BaseRegisterFragment {


}
