/*
 * Turns an IR code's bytes into a Pronto hex string, that string into decimal "frequency,len,..."
 * text, and sends the text through ConsumerIrManager. One shared instance holds the byte and
 * length lists, so a code is built by calling initData, inputData once per byte, convertData and
 * then makeHex, in that order. hex2dec and playSound use only their argument.
 */
package co.kr.welrilio.irbuiltin;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sends IR codes through the phone's built-in emitter. A code arrives as bytes (each two bytes,
 * high byte first, are one burst length in carrier cycles, on and off in turn), becomes a Pronto
 * hex code, then "frequency,len,len,..." in decimal, which playSound transmits.
 */
public class IRApplication {

	private static IRApplication instance;

	private Context mContext;
	private final List<Integer> mBytes = new ArrayList<Integer>();
	private final List<Integer> mLengths = new ArrayList<Integer>();

	private IRApplication() {
	}

	public static synchronized IRApplication getIRInstance(Context context) {
		if (instance == null) {
			instance = new IRApplication();
		}
		// Each call swaps in the caller's application context, so the singleton holds on to no
		// activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	// Looked up at each use: the emitter may not be there when the app starts.
	private ConsumerIrManager irManager() {
		return (ConsumerIrManager) mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
	}

	public boolean isIRSupport() {
		ConsumerIrManager manager = irManager();
		return manager != null && manager.hasIrEmitter();
	}

	public void initData() {
		mBytes.clear();
		mLengths.clear();
	}

	public void inputData(int data) {
		// Only the low eight bits are kept, so a signed byte of -86 is stored as 170.
		mBytes.add(data & 0xFF);
	}

	public void convertData() {
		mLengths.clear();
		for (int i = 0; i + 1 < mBytes.size(); i += 2) {
			// A trailing odd byte is dropped; bytes 0x01 and 0x56 give 0x0156 = 342.
			mLengths.add((mBytes.get(i) << 8) | mBytes.get(i + 1));
		}
	}

	public String makeHex(int frequency) {
		// Only whole on/off pairs are written: five lengths give two pairs, and the fifth is left
		// out.
		int pairs = mLengths.size() / 2;
		StringBuilder sb = new StringBuilder();
		sb.append(word(0));
		// This is the Pronto carrier word: 38000 Hz gives 1000000 / 9167.3 ≈ 109, written 006D.
		sb.append(' ').append(word((int) Math.round(1000000 / (frequency * 0.241246))));
		sb.append(' ').append(word(pairs));
		sb.append(' ').append(word(0));
		for (int i = 0; i < pairs * 2; i++) {
			sb.append(' ').append(word(mLengths.get(i)));
		}
		return sb.toString();
	}

	private static String word(int value) {
		return String.format(Locale.US, "%04X", value);
	}

	/** Turns a Pronto code into "frequency,len,len,...", or null when the text is no such code. */
	public String hex2dec(String hex) {
		String[] words = hex.trim().split(" +");
		int[] values = new int[words.length];
		for (int i = 0; i < words.length; i++) {
			// Each word must be exactly four hex digits; blank text splits into one empty word and
			// so gives null.
			if (!words[i].matches("[0-9A-Fa-f]{4}")) {
				return null;
			}
			values[i] = Integer.parseInt(words[i], 16);
		}
		if (values.length < 4 || values[0] != 0 || values[1] == 0) {
			return null;
		}
		// Words beyond the first sequence's 2 × count lengths, such as a repeat sequence, are
		// ignored.
		int lengths = 2 * values[2];
		if (lengths == 0 || values.length - 4 < lengths) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(Math.round(1000000 / (values[1] * 0.241246)));
		for (int i = 0; i < lengths; i++) {
			sb.append(',').append(values[4 + i]);
		}
		return sb.toString();
	}

	/** Sends "frequency,len,len,..." with each length in carrier cycles turned into microseconds. */
	public void playSound(String dec) {
		String[] parts = dec.split(",");
		int frequency = Integer.parseInt(parts[0]);
		int[] pattern = new int[parts.length - 1];
		for (int i = 0; i < pattern.length; i++) {
			// Long arithmetic keeps 65535 cycles × 1000000 from overflowing; 342 cycles at 38029
			// Hz give 8993 µs, truncated.
			pattern[i] = (int) (Long.parseLong(parts[i + 1]) * 1000000L / frequency);
		}
		irManager().transmit(frequency, pattern);
	}
}
