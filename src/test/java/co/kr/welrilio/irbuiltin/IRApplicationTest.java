/*
 * Checks IRApplication's byte to Pronto to decimal chain and the header checks in hex2dec.
 */
package co.kr.welrilio.irbuiltin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IRApplicationTest {

	private final IRApplication ir = IRApplication.getIRInstance(RuntimeEnvironment.getApplication());

	@Test
	public void bytesBecomeProntoThenDecimalCode() {
		ir.initData();
		// 342 and 171 cycles, high byte first; a lone last length makes no pair.
		for (int b : new int[] {0x01, 0x56, 0x00, 0xAB, 0x00, 0x15}) {
			ir.inputData(b);
		}
		ir.convertData();
		String pronto = ir.makeHex(38000);
		// 38000 Hz gives the carrier word 006D; there is one pair, and the lone 0x0015 is left
		// out.
		assertEquals("0000 006D 0001 0000 0156 00AB", pronto);
		// Reading 006D back gives 38029 Hz rather than 38000, because the word was rounded.
		assertEquals("38029,342,171", ir.hex2dec(pronto));
	}

	@Test
	public void textThatIsNoProntoCodeGivesNull() {
		assertNull(ir.hex2dec("0000 006D 0001 0000 0156 00G1"));
		assertNull(ir.hex2dec("0100 006D 0001 0000 0156 00AB"));
		// A count of 2 needs four lengths, but only two follow.
		assertNull(ir.hex2dec("0000 006D 0002 0000 0156 00AB"));
		assertNull(ir.hex2dec("0000 006D 0000 0000"));
	}
}
