/*
 * Checks three rules of the app's utility code by calling it directly, with no state shared
 * between tests. SystemUtils.toComplex turns a grade and class into a Chinese-numeral class name.
 * SystemUtils.toRank maps points to a star count. Auth adds an MD5 sign to GET URLs and to POST
 * parameter maps.
 */
package com.melvenex.ischool;

import static org.junit.Assert.assertEquals;

import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zp.lib.utils.MD5Utils;

/** The rules the app's screens and requests rest on: class names, rank stars, the auth every call carries. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void classNamesInChineseNumerals() {
        assertEquals("三(1)班", SystemUtils.toComplex(3, 1));
        // Ten is written alone rather than as one-ten, and 12 and 21 show that tens come before
        // units.
        assertEquals("十(4)班", SystemUtils.toComplex(10, 4));
        assertEquals("十二(2)班", SystemUtils.toComplex(12, 2));
        assertEquals("二十一(3)班", SystemUtils.toComplex(21, 3));
    }

    @Test
    public void rankStarsGrowWithPoints() {
        // Each pair brackets a threshold: 4.9 gets no star and 5 gets one, 11.9 gets one and 12
        // gets two, 59.9 gets five and 60 gets six.
        assertEquals(0, SystemUtils.toRank(0f));
        assertEquals(0, SystemUtils.toRank(4.9f));
        assertEquals(1, SystemUtils.toRank(5f));
        assertEquals(1, SystemUtils.toRank(11.9f));
        assertEquals(2, SystemUtils.toRank(12f));
        assertEquals(5, SystemUtils.toRank(59.9f));
        assertEquals(6, SystemUtils.toRank(60f));
    }

    @Test
    public void authSignsTheDecodedRequestOfGetAndPost() {
        String request = "{\"telephone\":\"13800000001\",\"name\":\"王 芳\"}";
        // The sign is the MD5 of the raw JSON followed by the key, so the GET assertion holds only
        // if encodeToGet URL-decodes the request parameter before signing.
        String sign = MD5Utils.MD5(request + "YOUR_AUTH_KEY");
        String url = "http://api.school.example/1/user/getinfo?request="
                + java.net.URLEncoder.encode(request);
        assertEquals(url + "&auth=" + sign, Auth.encodeToGet(url));
        Map<String, String> params = new HashMap<String, String>();
        params.put("request", request);
        assertEquals(sign, Auth.encodeToPost(params).get("auth"));
    }
}
