/*
 * Robolectric tests for CleanerService: one start command is sent and the main looper idled, which
 * lets the cache scan finish. With cache present the service cleans, toasts the freed total and
 * stops itself after a 5000 ms delay; with none it stops without a toast.
 */
package com.alteria.app.manager.cleaner.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.Formatter;

import com.alteria.app.manager.cleaner.Packages;
import com.rankerstudio.appmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanerServiceTest {

	private static CleanerService startCommand() {
		CleanerService service = Robolectric.buildService(CleanerService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void startCommandCleansThenStopsFiveSecondsLater() {
		Packages.installWithCache("com.example.small", "Small", 2048);
		Packages.installWithCache("com.example.big", "Big", 8192);
		CleanerService service = startCommand();

		// The freed size is the scan's total, 8192 + 2048 = 10240 bytes.
		assertEquals(service.getString(R.string.cleaned, Formatter.formatShortFileSize(service, 10240)),
				ShadowToast.getTextOfLatestToast());
		// Advancing the looper clock by 4999 ms and then 1 ms pins the self-stop to exactly 5000
		// ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertFalse(shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void startCommandWithoutCacheStopsWithoutCleaning() {
		Packages.installWithCache("com.example.none", "None", 0);
		CleanerService service = startCommand();

		assertNull(ShadowToast.getTextOfLatestToast());
		// Here the stop happens within the first idle, with no delay.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
