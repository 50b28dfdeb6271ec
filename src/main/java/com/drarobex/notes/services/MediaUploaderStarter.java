/*
 * Runnable that, when run, starts MediaUploaderService using the given WebSocketConnectionService
 * as the Context for the Intent.
 */
package com.drarobex.notes.services;

import android.content.Intent;

class MediaUploaderStarter implements Runnable {
	  final WebSocketConnectionService service;
	  
	  MediaUploaderStarter(WebSocketConnectionService service) {
	    this.service = service;
	  }
	  
	  @Override
	  public void run() {
	    Intent intent = new Intent(this.service, MediaUploaderService.class);
	    this.service.startService(intent);
	  }
	}
