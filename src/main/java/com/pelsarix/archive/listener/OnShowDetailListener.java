/*
 * Callback asking to show an item's detail together with its programme.
 */
package com.pelsarix.archive.listener;

import com.pelsarix.archive.bean.ProgramBean;

public interface OnShowDetailListener {
	public void onShowEvent(String itemId,ProgramBean bean);
}
