/*
 * One contact-list row: either a divider labelled by tag, or a contact.
 */
package com.evnoren.contact;

import com.evnoren.msg.MMPBMsg;

public class ContactEntity {
	public boolean isDivider;
	public String tag;
	public MMPBMsg.MMContact contact;
}
