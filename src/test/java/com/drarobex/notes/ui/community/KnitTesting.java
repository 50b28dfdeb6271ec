package com.drarobex.notes.ui.community;

import com.drarobex.notes.utils.CommunityUtils;

import java.lang.reflect.Field;

/** Tests: CommunityUtils keeps its repositories in static fields; each test has a new database, so they are dropped. */
public final class KnitTesting {
    private KnitTesting() {
    }

    public static void reset() {
        for (String name : new String[]{"communityRepository", "attachmentRepository", "templateRepository"}) {
            try {
                Field field = CommunityUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
