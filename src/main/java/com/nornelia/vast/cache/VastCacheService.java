/*
 * Background service that makes sure an ad is cached for a container ID and reports the outcome
 * through a ResultReceiver. launch packs the receiver and the ID into an intent, and
 * onHandleIntent unpacks them. On a fast connection, cacheAd either keeps a valid cached ad or
 * loads, parses and stores a new one. validateAd clears the cache whenever the ad is invalid or
 * empty, and the code and error text go back in one send.
 */
package com.nornelia.vast.cache;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.nornelia.api.ApiClient;
import com.nornelia.device.DeviceData;
import com.nornelia.device.provider.DeviceInfo;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.utils.network.ConnectivityChecker;
import com.nornelia.vast.VastException;
import com.nornelia.vast.model.VastAdData;
import com.nornelia.vast.parser.EntityMapper;
import com.nornelia.vast.parser.EntityParser;
import com.nornelia.vast.parser.mapping.MappingConfig;

public class VastCacheService extends IntentService {

  public VastCacheService() {
    super("VastCacheService");
  }

  /**
   * The "receiver" and "containerId" extra names must match the ones onHandleIntent reads.
   */
  public static void launch(Context context, String cacheKey, ServiceCallbackKeeper callbackKeeper) {
    Intent intent = new Intent(context, VastCacheService.class);
    intent.putExtra("receiver", callbackKeeper);
    intent.putExtra("containerId", cacheKey);
    context.startService(intent);
  }

  /**
   * True only when the cached metadata is neither InvalidVastAd nor EMPTY. A VastException
   * propagates, while any other read error counts as no ad, and validateAd clears an unusable
   * entry.
   */
  private boolean hasValidAd(final String containerId) throws VastException {
    VastCache cache = new VastCache(this, containerId);
    VastAdData entity = VastAdData.EMPTY;
    try {
      entity = cache.getMetadata();
    } catch (final VastException ve) {
      throw ve;
    } catch (final Exception e) {
      // an unreadable cache is treated as having no ad
    }
    VastAdData origin = entity;
    validateAd(origin, cache);
    return !(origin instanceof InvalidVastAd) && !origin.equals(VastAdData.EMPTY);
  }

  private CacheResult cacheAd(final String containerId) {
    CacheResult status;
    try {
      if (hasValidAd(containerId)) {
        status = CacheResult.success();
      } else {
        DeviceData info = DeviceInfo.get();
        RequestInfo reqInfo = new RequestInfo(info);
        ApiClient client = new ApiClient(reqInfo);
        final TargetingData targetingData = new TargetingData();
        String response = client.api.loadAd(this, containerId, targetingData);
        // The parser is set up from the bundled vast_response.json resource, then parses the
        // server reply.
        EntityParser vastParser = (new EntityParser(new ResourceReader(this)
                .read("vast_response.json"),
                new EntityMapper(new MappingConfig())));
        VastAdData entity = vastParser.parse(response);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Parsed vast entity: ");
        sb2.append(entity);
        String containerId2 = containerId;

        VastCache cache2 = new VastCache(this,containerId2);
        VastCacheFacade cache2Facade = new VastCacheFacade(cache2.storage);
        StringBuilder sb = new StringBuilder();
        sb.append("VastCacheFacade#putMetadata: ");
        sb.append(entity);
        VastAdData metadata = entity;
        // Checks what putMetadata returns rather than the parsed entity, so an invalid or empty
        // stored ad clears the cache and gives code 1.
        status = validateAd(cache2Facade.putMetadata(metadata), cache2);
      }
    } catch(final Exception e) {
        // Any failure, including a VastException from hasValidAd, becomes the result instead of
        // escaping the service.
        status = new CacheResult(e);
    }
    return status;
  }

  private static CacheResult validateAd(final VastAdData entity, final VastCache cache) {
    if (entity instanceof InvalidVastAd || entity.equals(VastAdData.EMPTY)) {
      StringBuilder sb = new StringBuilder();
      sb.append("The ad ");
      sb.append(entity);
      sb.append(" will not be shown, clear cache...");

      cache.clear();
      return new CacheResult(1, "Received invalid ad");
    }
    return CacheResult.success();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final ResultReceiver receiver = intent.getParcelableExtra("receiver");
      String containerId = intent.getStringExtra("containerId");

      CacheResult status;
      // Without a fast connection nothing is loaded, and code 1 is reported.
      if (ConnectivityChecker.isFastConnection(this)) {
        status = cacheAd(containerId);
      } else {
        String errorMessage = "Slow internet connection";
        status = new CacheResult(1, errorMessage);
      }
      int code = status.code;
      Bundle bundle = new Bundle();
      bundle.putInt("code", status.code);
      // String.valueOf turns a null error into the text "null".
      bundle.putString("error", String.valueOf(status.error));
      receiver.send(code, bundle);
    }
  }
}
