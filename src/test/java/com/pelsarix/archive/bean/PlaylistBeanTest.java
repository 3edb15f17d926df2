/*
 * Round-trips two Parcelable beans through an Android Parcel and checks that their fields survive.
 * The first is a DownloadItem carrying a PlaylistBean, written with writeToParcel and read through
 * CREATOR. The second is a NewSectionBean, written with writeParcelable and read with
 * readParcelable.
 */
package com.pelsarix.archive.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBeanTest {

    @Test
    public void downloadItemKeepsItsPlaylistEntryThroughAParcel() {
        PlaylistBean bean = new PlaylistBean();
        bean.setSid(1012);
        bean.setTitle("Morning Talk part 2");
        bean.setSequence(2);
        bean.setPid(101);
        bean.setIsHD(true);
        bean.setSectionDate(new Date(1709510400000L));
        bean.setFilePath("/clips/101_20240304_2.wav");
        DownloadItem item = new DownloadItem();
        item.setSid(1012);
        item.setBean(bean);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Reading starts from the current position, so the parcel is rewound to 0 after writing;
        // otherwise nothing would be read back.
        parcel.setDataPosition(0);
        DownloadItem copy = DownloadItem.CREATOR.createFromParcel(parcel);

        assertEquals(1012, copy.getSid());
        assertEquals(1012, copy.getBean().getSid());
        assertEquals("Morning Talk part 2", copy.getBean().getTitle());
        assertEquals(2, copy.getBean().getSequence());
        assertEquals(101, copy.getBean().getPid());
        // Dates are compared in milliseconds, so the parcel must keep full millisecond precision.
        assertEquals(1709510400000L, copy.getBean().getSectionDate().getTime());
        assertEquals("/clips/101_20240304_2.wav", copy.getBean().getFilePath());
    }

    @Test
    public void latestClipKeepsItsProgrammeThroughAParcel() {
        NewSectionBean bean = new NewSectionBean();
        bean.setSid(2014);
        bean.setTitle("Night Songs part 2");
        bean.setPid(201);
        bean.setName("Night Songs");
        bean.setHosts("Ann Lee");
        bean.setDate(new Date(1709596800000L));
        bean.setType(1);

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class before the bean, so readParcelable needs a class
        // loader that can find NewSectionBean.
        parcel.writeParcelable(bean, 0);
        parcel.setDataPosition(0);
        NewSectionBean copy = parcel.readParcelable(NewSectionBean.class.getClassLoader());

        assertEquals(2014, copy.getSid());
        assertEquals("Night Songs part 2", copy.getTitle());
        assertEquals(201, copy.getPid());
        assertEquals("Night Songs", copy.getName());
        assertEquals("Ann Lee", copy.getHosts());
        assertEquals(1709596800000L, copy.getDate().getTime());
        assertEquals(1, copy.getType());
    }
}
