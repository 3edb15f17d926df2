/*
 * Searches the locally stored catalogue. It walks every category from ArchiveProgramDao and
 * matches each programme by a lower-cased substring of its name or hosts. Each hit is copied into
 * a ProgramListBean tagged with that category's id.
 */
package com.pelsarix.archive.data;

import android.content.Context;

import com.pelsarix.archive.bean.CategoryBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds programmes of the synced catalogue by name or host.
 */
public class SearchRepository {

    public SearchRepository(Context context) {
    }

    /**
     * The programmes whose name or hosts contain the text, ignoring case, in category order.
     */
    public List<ProgramListBean> search(String text) {
        // Locale.ROOT keeps the lowering independent of the device language. An empty text matches
        // every programme with a non-null name or hosts.
        String query = text.toLowerCase(Locale.ROOT);
        ArchiveProgramDao dao = new ArchiveProgramDao();
        List<ProgramListBean> found = new ArrayList<>();
        for (CategoryBean category : dao.getAllCategories()) {
            ArrayList<ProgramBean> programs = dao.getPrograms(category.getCid());
            // A category without a stored list is skipped rather than failing.
            if (programs == null) {
                continue;
            }
            for (ProgramBean program : programs) {
                // A programme matching both fields is still added only once per category, but one
                // listed in two categories is found twice, with different category ids.
                if (contains(program.getName(), query) || contains(program.getHosts(), query)) {
                    ProgramListBean bean = new ProgramListBean();
                    bean.setProgramId(program.getPid());
                    bean.setProgramName(program.getName());
                    bean.setProgramHost(program.getHosts());
                    bean.setLatestDate(program.getLatestSectionDateStr());
                    bean.setCategoryId(String.valueOf(category.getCid()));
                    bean.setAddedToFavorite(program.getAddedToFavorite());
                    found.add(bean);
                }
            }
        }
        return found;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
