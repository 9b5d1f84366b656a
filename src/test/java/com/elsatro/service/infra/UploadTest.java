/*
 * Uploads pictures through FileUploadManager against the test backend, then downloads the returned
 * URLs and compares their bytes. The backend is started and signed in before each test and stopped
 * after it. The upload helper turns the listener callbacks into a four-slot result array. It waits
 * until either the success slot or the failure-message slot is filled, so a failed upload also
 * ends the wait.
 */
package com.elsatro.service.infra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsatro.service.TestBackend;
import com.elsatro.service.base.AppException;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.entengine.FileUploadManager;
import com.elsatro.service.interfaces.IResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Pictures go through FileUploadManager and come back as URLs the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn("13800000001");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Reads the whole body into memory in 4 KB chunks; the loop stops as soon as read returns no
     * bytes, which covers -1 at end of stream.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Uploads the given pictures and returns {isSucc, ok urls, failed urls, fail message}. */
    private static Object[] upload(byte[]... pictures) throws Exception {
        List<UploadFileBean> list = new ArrayList<>();
        // Each picture gets a path numbered by list.size() before it is added, so two pictures
        // become p0.jpg and p1.jpg.
        for (byte[] picture : pictures) list.add(new UploadFileBean("/sdcard/p" + list.size() + ".jpg", picture));
        final Object[] result = new Object[4];
        new FileUploadManager(RuntimeEnvironment.getApplication(), list, new IResponseListener() {
            public void onSuccess(int what, int status, String resp, BaseBean bean) { }
            public void onSuccess(int what, int status, File file) { }
            public void onSuccess(boolean isSucc, String[] ok, String[] failed) {
                result[0] = isSucc;
                result[1] = ok;
                result[2] = failed;
            }
            public void onFail(int what, int status, String resp, AppException ex) { result[3] = ex.getMessage(); }
            public void onFail(int what, int status, AppException ex, File file) { }
            public void onProgress(int what, long done, long total) { }
            public void onRetry(int what, int tryNo) { }
        }).startUploadFile();
        // Only result[0], from the three-argument onSuccess, or result[3], from onFail, ends the
        // wait; the other callbacks leave the array untouched.
        TestBackend.waitFor("the upload", () -> result[0] != null || result[3] != null);
        return result;
    }

    @Test
    public void aGridOfTwoKeepsItsOrder() throws Exception {
        byte[] first = {10, 11}, second = {20, 21, 22};
        Object[] result = upload(first, second);
        assertEquals(true, result[0]);
        String[] urls = (String[]) result[1];
        assertEquals(2, urls.length);
        // Distinct URLs plus byte-for-byte reads in order show that each URL serves the picture at
        // the same position.
        assertTrue(!urls[0].equals(urls[1]));
        assertArrayEquals(first, read(urls[0]));
        assertArrayEquals(second, read(urls[1]));
    }
}
