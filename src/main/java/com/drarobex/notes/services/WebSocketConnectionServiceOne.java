package com.drarobex.notes.services;

import android.content.Intent;

/**
 * Runnable that starts MediaUploaderService, using the held service as context.
 */
class WebSocketConnectionServiceOne implements Runnable {
	  final WebSocketConnectionService service;
	  
	  WebSocketConnectionServiceOne(WebSocketConnectionService service) {
	    this.service = service;
	  }
	  
	  @Override
	  public void run() {
	    Intent intent = new Intent(this.service, MediaUploaderService.class);
	    this.service.startService(intent);
	  }
	}
