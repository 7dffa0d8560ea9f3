package com.dordator.android.spsp.app.fragments;

import com.dordator.android.core.base.BaseFragment;

/**
 * 新版首页的 Fragment 基类
 */
public abstract class BaseAppFragmentV2 extends BaseFragment {
}
