/*
 * UUID.randomUUID gives a random type 4 UUID. Dropping the four hyphens from its 36-character text
 * leaves 32 hex digits.
 */
package com.dordator.android.spsp.app.utils;

import java.util.UUID;

/**
 * 生成不带横线的 32 位 UUID，用作新建工作流事项的 id
 */
public class UuidUtil {

    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
