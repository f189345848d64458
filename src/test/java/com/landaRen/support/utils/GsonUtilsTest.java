/*
 * Checks three GsonUtils cases: toMaps keeps a nested object as a Map with its string values,
 * toList with int.class reads JSON numbers as Integers, and an empty string gives an empty list.
 */
package com.landaRen.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GsonUtilsTest {

    @Test
    public void configResponseKeepsNestedValsAndStatusCodesReadAsInts() {
        // The shapes ComboProdConfig and KibanaAlarmConfig read.
        HashMap<String, Object> resp = GsonUtils.toMaps("{\"retcode\":0,\"vals\":{\"enable\":\"true\",\"n\":2}}");
        assertTrue(resp.get("vals") instanceof Map);
        assertEquals("true", ((Map<?, ?>) resp.get("vals")).get("enable"));

        List<Integer> codes = GsonUtils.toList("[200,404]", int.class);
        assertTrue(codes.contains(404));
        assertTrue(GsonUtils.toList("", String.class).isEmpty());
    }
}
