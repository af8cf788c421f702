/*
 * Stand-in for a phone's IR emitter, which Robolectric lacks: an IConsumerIrService registered
 * under "consumer_ir", so that ConsumerIrManager finds an emitter. It keeps each transmitted
 * frequency and pattern for the start example and the tests to read. remove() makes the phone
 * one without IR again.
 */
package stubs;

import android.hardware.IConsumerIrService;
import android.os.PermissionEnforcer;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IrEmitter extends IConsumerIrService.Stub {

	/** One transmission: the carrier frequency in Hz and the on/off pattern in microseconds. */
	public static final class Transmission {
		public final int frequency;
		public final int[] pattern;

		Transmission(int frequency, int[] pattern) {
			this.frequency = frequency;
			this.pattern = pattern;
		}
	}

	public static final List<Transmission> SENT = new CopyOnWriteArrayList<>();

	private IrEmitter() {
		super(new PermissionEnforcer() {
		});
	}

	public static void install() {
		SENT.clear();
		ShadowServiceManager.addBinderService("consumer_ir", IConsumerIrService.class, new IrEmitter());
		ShadowServiceManager.setServiceAvailability("consumer_ir", true);
	}

	public static void remove() {
		ShadowServiceManager.setServiceAvailability("consumer_ir", false);
	}

	@Override
	public boolean hasIrEmitter() {
		return true;
	}

	@Override
	public void transmit(String packageName, int carrierFrequency, int[] pattern) {
		// Records the pattern without the TRANSMIT_IR permission check or pattern validation that
		// Android's service does.
		SENT.add(new Transmission(carrierFrequency, pattern.clone()));
	}

	@Override
	public int[] getCarrierFrequencies() {
		// Empty here; Android's service returns the hardware's carrier ranges.
		return new int[0];
	}
}
