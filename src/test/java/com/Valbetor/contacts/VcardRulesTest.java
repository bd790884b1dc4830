/*
 * Checks ContactInfo's vCard reader against cards written by VCardComposer: a round trip keeps
 * names, phone and e-mail types, and the order of several cards. Text that is not a card must
 * throw.
 */
package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Valbetor.utils.ContactInfo;

import java.util.List;

import org.junit.Test;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

public class VcardRulesTest {
	/** vCard 2.1 round trip: a non-ASCII name (quoted-printable), phone and e-mail types, several cards in order. */
	@Test
	public void composedCardsReadBackWithTheirTypes() throws Exception {
		ContactStruct a = new ContactStruct();
		a.name = "陈小明";
		// Phone types 1 and 4 must read back unchanged, in insertion order.
		a.addPhone(1, "85212345678", null, false);
		a.addPhone(4, "85287654321", null, false);
		// E-mail of type 0 with a CELL label; only the type and address are checked.
		a.addContactmethod(ContactStruct.KIND_EMAIL, 0, "chan@cell.example", "CELL", false);
		ContactStruct b = new ContactStruct();
		b.name = "No Phone";
		VCardComposer composer = new VCardComposer();
		// Two cards joined into one string must read back as two separate ContactInfo entries.
		String text = composer.createVCard(a, VCardComposer.VERSION_VCARD21_INT) + composer.createVCard(b, VCardComposer.VERSION_VCARD21_INT);
		// The non-ASCII name forces quoted-printable encoding in vCard 2.1, so decoding is
		// exercised.
		assertTrue(text.contains("QUOTED-PRINTABLE"));

		List<ContactInfo> cards = ContactInfo.ContactHandler.getInstance().GetContactsByvcard(text);
		assertEquals(2, cards.size());
		ContactInfo first = cards.get(0);
		assertEquals("陈小明", first.getName());
		assertEquals(2, first.getPhoneList().size());
		assertEquals(1, first.getPhoneList().get(0).type);
		assertEquals("85212345678", first.getPhoneList().get(0).number);
		assertEquals(4, first.getPhoneList().get(1).type);
		assertEquals(0, first.getEmail().get(0).type);
		assertEquals("chan@cell.example", first.getEmail().get(0).email);
		assertEquals("No Phone", cards.get(1).getName());
		// A card with no phone or e-mail gives empty lists rather than null.
		assertTrue(cards.get(1).getPhoneList().isEmpty() && cards.get(1).getEmail().isEmpty());
	}

	@Test(expected = Exception.class)
	public void textThatIsNoVcardThrows() throws Exception {
		// A lone END line with no BEGIN is expected to throw.
		ContactInfo.ContactHandler.getInstance().GetContactsByvcard("END:VCARD\r\n");
	}
}
