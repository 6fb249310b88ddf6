/*
 * Connects an asynchronous instances request to a thread waiting on a CountDownLatch. A response's
 * instances are appended to the shared array before the latch is released, so the waiter sees them
 * filled in. An error releases the latch with nothing added, and the waiter reads this as an empty
 * batch.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;

import java.util.concurrent.CountDownLatch;

class LatchedResponseCallback implements APICallback {

	final ProductInstanceArray array;
	final CountDownLatch latch;

	LatchedResponseCallback(
			ProductInstanceArray array,
			CountDownLatch latch
	) {
		this.array = array;
		this.latch = latch;
	}

	@Override
	public void onError(@NonNull Error error) {
		Log.e("!!! ", "ProductInstancesRequest exec error " + error.getMessage());
		latch.countDown();
	}

	@Override
	public void onResponse(@NonNull Object response) {
		array.addAll((ProductInstanceArray) response);
		latch.countDown();
	}
}
