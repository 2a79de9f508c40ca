/*
 * Checks the byte layout of request packets that the message classes build. Each packet is a
 * 201-byte header from ServiceRequest followed by a body whose fields sit at fixed offsets. A test
 * builds a message, takes its writer's bytes, and reads fields back by offset: numbers through a
 * big-endian ByteBuffer, and text through the text helper, which stops at zero padding.
 * Robolectric supplies the application that ServiceRequest and AppPreferences need.
 */
package com.quamevia.galbs2.message;

import static org.junit.Assert.*;

import com.quamevia.commons.util.HashUtils;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PacketLayoutTest {

	/**
	 * Reads a zero-padded UTF-8 field by scanning from offset to the first zero byte or to offset
	 * + width, whichever comes first, and decoding only those bytes. A field filled to its full
	 * width has no terminator, so 11 digits in an 11-byte field all come back. A shorter text
	 * stops at its padding.
	 */
	private static String text(byte[] b, int offset, int width) {
		int end = offset;
		while (end < offset + width && b[end] != 0) end++;
		return new String(b, offset, end - offset, StandardCharsets.UTF_8);
	}

	/**
	 * Each call makes a new request, so its message id and timestamp belong to that packet alone.
	 */
	private static ServiceRequest header(ModuleType module, CommandType command) {
		return new ServiceRequest(RuntimeEnvironment.getApplication(), module, command);
	}

	/** Activity_login: the LOGIN packet, header at its offsets, then name, length, Base64 password. */
	@Test
	public void loginPacket() {
		// Committed before the header is built, because the assertions below expect the account at
		// 36, the own phone at 63 and the hash of this stored password at 130.
		AppPreferences.getInstance().setAccount("13800138000").setMyPhone("13900139000")
				.setPassword("secret").commit();
		ServiceRequest request = header(ModuleType.USER_MANAGER, CommandType.LOGIN);
		byte[] b = new EncodedNameMessage("13800138000", "pässword", request).getWriter().toByteArray();
		ByteBuffer buf = ByteBuffer.wrap(b);

		// 201 header bytes, a 16-byte name field, a 2-byte length and 12 Base64 characters come to
		// 231 bytes.
		assertEquals(201 + 16 + 2 + 12, b.length);
		assertEquals(2, b[0]);
		assertEquals(201, buf.getInt(2));
		assertEquals("13800138000", text(b, 36, 11));
		assertEquals("13900139000", text(b, 63, 11));
		assertEquals(request.getMsgId(), text(b, 74, 14));
		assertEquals(request.timestamp, buf.getInt(104));
		assertEquals(8, buf.getInt(119));
		assertEquals(1, b[123]);
		// The header's 32-character field holds the hash of the stored preference password, not of
		// the password passed to the message.
		assertEquals(HashUtils.hash("secret".getBytes(StandardCharsets.UTF_8)), text(b, 130, 32));
		assertEquals(1, b[162]);
		assertEquals("13800138000", text(b, 201, 16));
		// "pässword" is 9 UTF-8 bytes because ä takes two, and Base64 turns every 3 bytes into 4
		// characters, so 9 / 3 * 4 = 12.
		assertEquals(12, buf.getShort(217));
		assertEquals("cMOkc3N3b3Jk", text(b, 219, 12));
	}

	/** Bodies the settings screens send: flag bytes, 2-byte numbers, doubles, padded strings, byte lengths. */
	@Test
	public void screenBodies() {
		// The body is a flag byte at 201 followed by the mode value at 202. Here a false flag is
		// written as 2.
		ModeMessage mode = new ModeMessage(3, header(ModuleType.SETTING, CommandType.SETTING_TIME_SYNC_SWITCH));
		mode.setFlag(false);
		byte[] b = mode.getWriter().toByteArray();
		assertArrayEquals(new byte[] {2, 3}, new byte[] {b[201], b[202]});
		// getWriter is called again after setFlag, so the bytes follow the message's current flag,
		// and true is written as 1.
		mode.setFlag(true);
		assertEquals(1, mode.getWriter().toByteArray()[201]);

		// The short at 203 holds the second argument, 300. The doubles at 205 and 213 hold 36.0
		// and 37.3, which are not passed in, so the message supplies them. The delta of 0 demands
		// exact values.
		TemperatureMessage temp = new TemperatureMessage(1, 300, header(ModuleType.HEALTH, CommandType.HEALTH_THERMOMETER_SWITCH));
		ByteBuffer t = ByteBuffer.wrap(temp.getWriter().toByteArray());
		assertEquals(300, t.getShort(203));
		assertEquals(36.0, t.getDouble(205), 0);
		assertEquals(37.3, t.getDouble(213), 0);

		b = new TwoFieldPacket("13800138000", "20240101", header(ModuleType.LOCATION, CommandType.TRACK_QUERY))
				.getWriter().toByteArray();
		// Two zero-padded 19-byte fields follow the header: 201 + 19 + 19 = 239.
		assertEquals(201 + 38, b.length);
		assertEquals("13800138000", text(b, 201, 19));
		assertEquals("20240101", text(b, 220, 19));

		b = new TimeOnOffSetRequest(header(ModuleType.SETTING, CommandType.SETTING_TIME_ON_OFF_SET), 2, 3, "07:30", "22:00")
				.getWriter().toByteArray();
		// Two bytes of body come before two 5-byte time fields at 203 and 208.
		assertEquals("07:30", text(b, 203, 5));
		assertEquals("22:00", text(b, 208, 5));

		// A password's length prefix counts its UTF-8 bytes, so no character is cut off.
		b = new BluetoothAddressMessage(header(ModuleType.SETTING, CommandType.SETTING_CONNECT_WIFI),
				"home", "0A-1B-2C-3D-4E-5F", "pä").getWriter().toByteArray();
		// Offset 206 is the sixth body byte, and it holds the last hex pair of the address text,
		// so the address is written as six raw bytes.
		assertEquals(0x5F, b[206]);
		// "pä" is 3 UTF-8 bytes (1 + 2), so the prefix says 3 and not the 2 characters.
		assertEquals(3, ByteBuffer.wrap(b).getShort(239));
		assertEquals("pä", text(b, 241, 3));
	}

	/** Text bodies declare their UTF-8 byte lengths and send the whole (trimmed) text; a code is one byte. */
	@Test
	public void textBodiesCountTheirBytes() {
		// Header plus a single code byte: 201 + 1 = 202.
		assertEquals(202, new CommandMessage(0, header(ModuleType.SYSTEM_MANAGER, CommandType.DEVICES_SOFTWARE_ALL_SETTING))
				.getWriter().toByteArray().length);

		// "你好" is 6 UTF-8 bytes (3 each). The total is 201 + 7 + 6 + 4 + 2 = 220: three bytes,
		// then the int length at 204 and the text at 208, then 4 more bytes and "g1" at 218.
		byte[] b = new MessagePacket(2, 2, 0, "你好", "g1", header(ModuleType.USER_MANAGER, CommandType.VOICE_TALK))
				.getWriter().toByteArray();
		assertEquals(201 + 7 + 6 + 4 + 2, b.length);
		assertEquals(6, ByteBuffer.wrap(b).getInt(204));
		assertEquals("你好", text(b, 208, 6));
		assertEquals("g1", text(b, 218, 2));

		// The text follows the header directly, with no length before it.
		b = new CodedStringPacket("你好", header(ModuleType.USER_MANAGER, CommandType.VOICE_TALK)).getWriter().toByteArray();
		assertEquals("你好", text(b, 201, 6));

		// The spaces around the name are trimmed before it is counted. The int at 205 then gives 6
		// bytes, and the total is 201 + 8 + 6 = 215.
		b = new TextMessage(7, " 名字 ", header(ModuleType.SYSTEM_MANAGER, CommandType.CHECK_APP_UPDATE))
				.getWriter().toByteArray();
		assertEquals(201 + 8 + 6, b.length);
		assertEquals(6, ByteBuffer.wrap(b).getInt(205));
		assertEquals("名字", text(b, 209, 6));

		// A fixed 50-byte field, zero-padded after the six characters of the note.
		b = new NoteMessage("a note", header(ModuleType.CARE, CommandType.VOICE_TALK)).getWriter().toByteArray();
		assertEquals(201 + 50, b.length);
		assertEquals("a note", text(b, 201, 50));
	}
}
