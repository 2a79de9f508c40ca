package com.quamevia.galbs2.dao.impl;

/**
 * The watch's contacts. Its one caller (PushReceiver) only holds the instance.
 */
public class ContactDaoImpl {
	private static ContactDaoImpl instance;

	private ContactDaoImpl() {
	}

	public static synchronized ContactDaoImpl getInstance() {
		if (instance == null) {
			instance = new ContactDaoImpl();
		}
		return instance;
	}
}
