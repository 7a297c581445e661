/*
 * Single-method callback contract that passes one string value to whichever object implements it.
 */
package cn.mr.venus.patrol.fragment;

public interface FragmentInteractionListener {
    void onFragmentInteraction(String data);
}
