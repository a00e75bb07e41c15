package com.evmevik.messenger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evmevik.messenger.chat.MediaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own Application (from the manifest) starts and sets up what the screens use. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {

    @Test
    public void startsWithTheImageLoaderAndTheMainThreadHandler() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationContext.getContext());
        assertTrue(ApplicationContext.dbHelper.getImageLoader().isInited());
        assertNotNull(MediaHelper.mainHandler);
    }
}
