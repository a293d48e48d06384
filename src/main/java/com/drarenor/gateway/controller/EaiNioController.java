package com.drarenor.gateway.controller;

import org.springframework.http.ResponseEntity;

/**
 * The default EAI controller (serverHttpControllerIo=nio or unset); answers as EaiController.
 */
public class EaiNioController extends EaiController {

	@Override
	public ResponseEntity<String> eai() {
		return super.eai();
	}

	@Override
	public ResponseEntity<String> callback() {
		return super.callback();
	}

	@Override
	public ResponseEntity<String> syncProd() {
		return super.syncProd();
	}
}
