/*
 * Loads the product instances an animation needs. It first sends one request for up to 200
 * instances, then sends further requests of up to 100 each, moving to older dates until the loaded
 * instances reach back to the start of the time window. The collected instances are filtered to
 * those within the window around the time of the call and handed to the callback newest first.
 * Every request is added to activeRequests so that cancel can reach all of them. The paging runs
 * on its own thread, which waits for each batch through a CountDownLatch released by
 * LatchedResponseCallback, while a separate path fetches a single newest instance through
 * NewestInstanceCallback.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Utilities.Log;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class CustomTileProductInstancesLoader implements WMSProductInstancesDataSource {

	private final String productCode;
	private final String productConfig;
	private int maxAge;

	/**
	 * A signed offset from the time of the call: a negative value reaches into the past, and its
	 * magnitude bounds the final filter in both directions. For example, -7200 keeps instances
	 * within two hours of now.
	 */
	private final long timeWindowSeconds;
	private final List<ProductInstancesRequest> activeRequests = Collections.synchronizedList(new ArrayList<>());
	private Thread loaderThread;

	public CustomTileProductInstancesLoader(
			String productCode,
			String productConfig,
			int limit,
			int maxAge,
			long timeWindowSeconds
	) {
		this.productCode = productCode;
		this.productConfig = productConfig;
		this.maxAge = maxAge;
		this.timeWindowSeconds = timeWindowSeconds;
	}

	@Override
	public void cancel() {
		// A synchronized list still needs manual locking while it is iterated; otherwise a
		// concurrent add from the paging thread could break the loop.
		synchronized (activeRequests) {
			for (ProductInstancesRequest rq : activeRequests) {
				rq.cancel();
			}
		}
		activeRequests.clear();
	}

	public void requestNewestProductInstance(final ProductInstanceCallback callback) {
		ProductInstancesRequest request = new ProductInstancesRequest(productCode, productConfig, 1, maxAge);
		request.executeAsync(new NewestInstanceCallback(callback));
		// The request is registered only after it has been started, and cancel stops it from then
		// on.
		activeRequests.add(request);
	}

	@Override
	public void requestProductInstances(final InstancesCallback callback) {

		// The reference time is fixed once per call, so the paging bound and the final filter both
		// measure against the same instant.
		ZonedDateTime referenceDate = ZonedDateTime.now();
		ZonedDateTime timeFilter = referenceDate.plusSeconds(timeWindowSeconds);
		ProductInstanceArray result = new ProductInstanceArray(new ArrayList<>());
		final ProductInstancesRequest request = new ProductInstancesRequest(productCode, productConfig, 200, maxAge);

		request.executeAsync(new APICallback() {
			@Override
			public void onResponse(@NonNull Object response) {
				final ProductInstanceArray array = (ProductInstanceArray) response;
				Log.v(array.toString());
				if (array.isEmpty()) {
					callback.onDataNotAvailable();
					return;
				}
				// Paging blocks on latches, so it runs on a new thread instead of inside this
				// callback.
				loaderThread = new Thread(() -> deliverInstances(array, result, timeFilter, 1, referenceDate, callback));
				loaderThread.start();
			}

			@Override
			public void onError(@NonNull Error error) {
				Log.e(error.toString());
				android.util.Log.e("!!! ", "ProductInstancesRequest exec error2 " + error.getMessage());
				android.util.Log.e("!!! ", " " + request.toString());
				callback.onDataNotAvailable();
			}

			private void deliverInstances(
					ProductInstanceArray array,
					ProductInstanceArray accumulator,
					ZonedDateTime timeFilter,
					int instancesStep,
					ZonedDateTime referenceDate,
					InstancesCallback callback
			) {
				// The array is known to be non-empty here because onResponse returns early on
				// empty, so get() cannot fail.
				ProductInstance firstInstance = array.stream()
				                                     .min((o1, o2) -> o1.date.compareTo(o2.date))
				                                     .get();
				ProductInstance lastInstance = array.stream()
				                                    .max((o1, o2) -> o1.date.compareTo(o2.date))
				                                    .get();
				accumulator.addAll(array);

				// request further (older) batches while the oldest loaded instance is later than the window's earliest time
				ZonedDateTime windowStart = timeWindowSeconds < 0 ? timeFilter : referenceDate;
				if (windowStart.compareTo(firstInstance.date) < 0) {
					ZonedDateTime date = firstInstance.date;

					boolean leafloadingNeeded = true;
					while (leafloadingNeeded) {
						ProductInstanceArray batch = new ProductInstanceArray(new ArrayList<>());
						// The latch has count one and is released by LatchedResponseCallback on
						// either a response or an error, so await returns once the batch request
						// finishes either way.
						CountDownLatch latch = new CountDownLatch(1);
						ZonedDateTime batchStart = date;
						new Thread(() -> requestBatch(batchStart, batch, latch)).start();
						try {
							latch.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// An empty batch, whether there is no older data or the request failed,
						// ends the paging.
						if (batch.isEmpty()) {
							break;
						}
						accumulator.addAll(batch);
						// The next batch starts from the oldest date in this batch, walking back
						// in time.
						date = batch.stream()
						           .min((o1, o2) -> o1.date.compareTo(o2.date))
						           .get().date;
						leafloadingNeeded = windowStart.compareTo(date) < 0;
					}
				}

				// The counter numbers the instances after sorting. With instancesStep 1 every
				// index passes, while a step of 2 would keep every other instance.
				AtomicInteger index = new AtomicInteger();
				// The time test compares absolute distances from the reference. With a window of
				// -3600, an instance 1800 s old is kept and one 7200 s old is dropped, and
				// instances after the reference within 3600 s also pass.
				ProductInstanceArray filterInstances = accumulator.stream()
				                                                  //order by younger to older
				                                                  .sorted((o1, o2) -> o2.date.compareTo(o1.date))
				                                                  .map(n -> new Pair<>(index.getAndIncrement(), n))
				                                                  //let only some instances if "step" > 1
				                                                  .filter(p -> p.first % instancesStep == 0
						                                                  && Math.abs(ChronoUnit.SECONDS.between(p.second.date, referenceDate)) <= Math.abs(timeWindowSeconds))
				                                                  .map(p -> p.second)
				                                                  .collect(Collectors.toCollection(() -> new ProductInstanceArray(new ArrayList<>())));
				// The forecast issued time comes from the first response only, not from the older
				// batches.
				callback.onInstancesLoaded(filterInstances, array.getForecastIssuedTime());
			}

			private void requestBatch(ZonedDateTime timeFilter, ProductInstanceArray accumulator, CountDownLatch latch) {
				// Each batch asks for up to 100 instances and passes the batch start date as the
				// request's time argument.
				ProductInstancesRequest rq = new ProductInstancesRequest(productCode, productConfig, 100, maxAge, timeFilter);
				rq.executeAsync(new LatchedResponseCallback(accumulator, latch));
				activeRequests.add(rq);
			}
		});

		activeRequests.add(request);
	}

	public void setInstancesLimit(int limit) {
		//ignore
	}

	/**
	 * Only requests created after this call use the new value, because each request takes maxAge
	 * when it is constructed.
	 */
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	/**
	 * Receives the result of requestNewestProductInstance: either one instance with its issued
	 * time, or a report that nothing was available.
	 */
	public interface ProductInstanceCallback {

		void onInstanceLoaded(ProductInstance productInstance, String issuedtime);

		void onDataNotAvailable();
	}
}
