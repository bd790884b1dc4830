/*
 * Tests the "buy for friends" path of the sticker details screen, driven through StickersTest
 * helpers against a BackendServer stub and the chat server that ChatTestBase provides. The first
 * test picks two friends, then checks three things: the balance the back end charges, that the
 * pack is not marked bought for the buyer, and that each friend's Peer receives a gift notice. A
 * later self-purchase must notify no one. The second test runs the other direction: a gift notice
 * arriving from a peer makes the app mark the pack as bought. Each test stops the backend in a
 * finally block.
 */
package com.Valbetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Valbetor.R;
import com.Valbetor.stickers.StickersTest;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.selcet_group_chat_friends;
import com.Valbetor.ui.stricker_details;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sticker pack given to friends (stickers job): bought for each through the back end, then told in chat. */
@RunWith(RobolectricTestRunner.class)
public class StickerGiftTest extends ChatTestBase {
	/**
	 * Image URL that a gift notice must carry for the gift filter to accept it.
	 */
	static final String CATS = "http://127.0.0.1:18080/file/stickers/cats.png";

	/**
	 * Predicate used with Peer.next and with a stream over the inbox. It matches only a message
	 * whose subject attribute is "13" and whose image_url attribute is the cats pack, so unrelated
	 * chat traffic is skipped.
	 */
	static boolean gift(Message m) {
		return "13".equals(m.getAttribute("subject")) && CATS.equals(m.getAttribute("image_url"));
	}

	@Test
	public void aGiftIsBoughtForEachFriendChosenAndToldThemInChat() throws Exception {
		BackendServer backend = backend();
		try {
			StickersTest.register(backend, "1", "5550001001"); // ME's account
			// The test starts the balance at 5. Each pack costs 1.5: two gifts leave 2, and the
			// later self-purchase leaves 0.5.
			backend.credit(ME, 5);
			StickersTest.useAccount(ME);
			Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
			stricker_details d = StickersTest.open(StickersTest.browse("stricker", "smiles", "cats"), "Cats");
			StickersTest.tapPurchase(d, R.id.purchase_forfriends);
			// Tapping the friends button starts the friend picker for a result. The test takes
			// that intent rather than running the picker.
			Intent picker = shadowOf(d).getNextStartedActivityForResult().intent;
			assertEquals(selcet_group_chat_friends.class.getName(), picker.getComponent().getClassName());
			// Fakes the picker's answer with result code 10. The numbers are comma-terminated and
			// the names semicolon-terminated, matching what the picker returns.
			shadowOf(d).receiveResult(picker, 10, new Intent().putExtra("usernumber", BOB + "," + CAROL + ",").putExtra("username", "Bob;Carol;"));
			assertEquals(d.getString(R.string.purchase_succ), StickersTest.reply());
			// 5 minus 2 gifts at 1.5 each; the delta absorbs floating-point error.
			assertEquals(2, backend.balance(ME), 0.001);
			assertEquals("N", StickersTest.isbuy("1002", "cats")); // bought for them, not for me
			// Blocks until Bob receives a message that passes the gift filter. The notice body
			// must be the getgift string.
			Message m = bob.next(StickerGiftTest::gift);
			assertEquals(d.getString(R.string.getgift), m.getBody());
			assertNotNull(carol.next(StickerGiftTest::gift));

			// a purchase for myself afterwards tells no one
			StickersTest.tapPurchase(d, R.id.purchase_forself);
			assertEquals(d.getString(R.string.purchase_succ), StickersTest.reply());
			assertEquals(0.5, backend.balance(ME), 0.001);
			// Gives any wrongly sent notice time to arrive. Without this pause the noneMatch check
			// could pass only because nothing had arrived yet.
			Thread.sleep(1000);
			assertTrue(bob.inbox.stream().noneMatch(StickerGiftTest::gift));
			bob.close();
			carol.close();
		} finally {
			// Stopping the backend in finally releases its port even when an assertion fails, so
			// the next test can start its own.
			backend.stop();
		}
	}

	@Test
	public void aGiftReceivedMarksThePackBought() throws Exception {
		BackendServer backend = backend();
		try {
			StickersTest.browse("stricker", "smiles", "cats");
			// Precondition: before any gift arrives, the pack reads as not bought.
			assertEquals("N", StickersTest.isbuy("1002", "cats"));
			Peer bob = new Peer(server.getPort(), BOB, "pw2");
			// Bob sends ME a notice carrying the same subject and image_url attributes that the
			// gift filter checks.
			bob.notice(ME, "gift1", "13", app.getString(R.string.getgift), "subject", "13", "image_url", CATS);
			// The app handles the notice asynchronously, so the test polls until the pack reads
			// "1".
			await(() -> "1".equals(StickersTest.isbuy("1002", "cats")));
			bob.close();
		} finally {
			backend.stop();
		}
	}
}
