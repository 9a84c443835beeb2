/*
 * Drives the course files screen in Robolectric against the mashup test server. It logs in,
 * reaches the file list through a course's detail and opens the first file. It then checks that
 * the server recorded the read and that a refreshed list marks the file with a star.
 */
package com.melralor.mooestroudla.file;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FileTest extends MashupServerTest {

    /**
     * Builds the student course list, taps the named course and clicks its files button. It then
     * builds FilesActivity from the intent that the click started, so it receives the same extras
     * the real navigation passes. Settling before returning lets the list's request finish, so
     * callers see a filled adapter.
     */
    static Activity openFiles(String user, String course) throws Exception {
        Activity courses = CourseTest.openCourses("dashStudent", null).get();
        CourseTest.tapCourse(courses, course);
        courses.findViewById(R.id.course_detail_files).performClick();
        Activity files = Robolectric.buildActivity(FilesActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        settle();
        return files;
    }

    @Test
    public void courseFilesAreListedAndOpenedFileIsMarkedRead() throws Exception {
        loggedInAs("ana.rojas");
        Activity files = openFiles("ana.rojas", "Programación I");
        ListView list = (ListView) files.findViewById(R.id.file_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.file_title);
        assertEquals("Programa del curso", title.getText().toString());

        // Opening asks the server first; once it answers, the browser opens the file.
        list.performItemClick(null, 0, 0);
        // Without settling, the server's answer would still be pending and no browser intent would
        // have started yet.
        settle();
        Intent opened = shadowOf(files).getNextStartedActivity();
        assertEquals("https://files.university.example/INF101/programa_inf101.pdf", opened.getDataString());
        // Exactly one activity starts for one tap: the queue is empty after the browser intent.
        assertEquals(null, shadowOf(files).getNextStartedActivity());
        // The read is checked in the server's seed data itself: the first course's first file
        // lists the id checked here in its readBy array.
        assertEquals("20190001", server.seed("courses").getJSONArray("courses").getJSONObject(0)
                .getJSONArray("files").getJSONObject(0).getJSONArray("readBy").getString(0));

        // Listed again, the opened file carries the read star.
        FileListFragment fragment = (FileListFragment) ((FilesActivity) files).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // onRefresh reloads from the server into the same ListView, so the adapter read below
        // reflects the stored read state.
        fragment.onRefresh();
        settle();
        ImageView read = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.read_image);
        assertEquals(R.drawable.star, shadowOf(read.getDrawable()).getCreatedFromResId());
    }
}
