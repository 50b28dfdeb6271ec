package com.drarobex.notes.testing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit.*;
import retrofit.client.Response;
import com.drarobex.notes.commons.utils.NotesAPI;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  @Test public void t() throws Exception {
    StandInServer.start();
    System.out.println("resolved " + java.net.InetAddress.getByName("api.backend.example"));
    NotesAPI api = new RestAdapter.Builder().setEndpoint("https://api.backend.example/").setLogLevel(RestAdapter.LogLevel.FULL)
      .setLog(m -> System.out.println("RETRO " + m)).setExecutors(Runnable::run, Runnable::run).build().create(NotesAPI.class);
    api.login("Basic OTg3NjUwMDAwMTp0ZWFjaGVyMQ==", "{}", new Callback<Response>() {
      public void success(Response r, Response r2) { System.out.println("OK " + r.getStatus()); }
      public void failure(RetrofitError e) { System.out.println("FAIL " + e); e.printStackTrace(System.out); }
    });
  }
}
