package com.drarobex.notes;

import com.drarobex.notes.services.UoloWebSocketClient;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.community.KnitTesting;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Tests: Robolectric runs every test with this application in place of App (it looks for "Test" + the manifest's
 * application class). After each test it stops what the test left running and drops static state, so nothing of one test
 * (a REST reply, a service, a bus subscriber, a repository on the old database) reaches the next.
 */
public class TestApp extends App implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Home.close();
        UoloWebSocketClient.destroyInstance();  // the sync client singleton, with its socket and repositories
        Home.settle();
        KnitTesting.reset();
    }
}
