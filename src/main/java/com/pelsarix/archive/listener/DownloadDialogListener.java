/*
 * Callback to start downloading the chosen sections of the clicked programme, for the given play
 * date, at once.
 */
package com.pelsarix.archive.listener;

import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;

import java.util.ArrayList;
import java.util.Date;

public interface DownloadDialogListener {

	public void downloadNow(ProgramBean clickedProgramBean,
			Date currentPlayDate, ArrayList<SectionBean> selectedSections);

}
