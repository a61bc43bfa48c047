package com.solvetor.ui.intro;

import com.solvetor.R;
import com.solvetor.ui.BaseFragment;

/**
 * First intro page; its content is supplied entirely by this layout.
 */
public class Intro1Fragment extends BaseFragment {
    @Override
    public int getLayout() {
        return R.layout.fragment_intro_1;
    }
}
