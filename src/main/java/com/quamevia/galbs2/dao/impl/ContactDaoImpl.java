package com.quamevia.galbs2.dao.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's contacts, as the server last listed them (ContactListActivity.requestContactList).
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

	/**
	 * A contact of the watch; type 1 is a friend (another watch), 0 a phone.
	 */
	public static class Contact {
		public String name;
		public String phone;
		public int type;
	}

	private List<Contact> contacts = new ArrayList<Contact>();

	public synchronized void saveContacts(List<Contact> contacts) {
		this.contacts = new ArrayList<Contact>(contacts);
	}

	public synchronized List<Contact> getContacts() {
		return new ArrayList<Contact>(contacts);
	}
}
