/*
 * Checks that parsing the manifest yields the app's GlideConfiguration as the first module. It
 * also checks that the Glide instance built from it prefers ARGB_8888 decoding.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideStartsThroughTheManifestsModule() throws Exception {
        assertTrue(new ManifestParser(RuntimeEnvironment.getApplication()).parse().get(0) instanceof GlideConfiguration);
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The decode format is a private field of Glide, so reflection reads it, and the field
        // name must match the library's.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
