/*
 * Holds a byte array that is null until set; the setter and getter each hand off to the m__m
 * director when it reports a redirect for index 0 or 1.
 */
package com.landaren.combo.upload;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ByteWrapper {

    public static RuntimeDirector m__m;

    public byte data[] = null;

    public void setData(byte[] data) {

        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, new Object[] {
                data
            });
            return;
        }

        this.data = data;
    }

    public byte[] getData() {

        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            // The redirected result is cast to byte[].
            return (byte[]) m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }

        return data;
    }
}
