package com.dordator.android.spsp;

import com.dordator.android.core.base.BaseFragment;

/**
 * 应用的 Fragment 基类（首页旧版、理赔等）
 */
public abstract class BaseAppFragment extends BaseFragment {
}
