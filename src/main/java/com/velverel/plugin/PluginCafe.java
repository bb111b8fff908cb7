/*
 * Sells in-app products through IabHelper and confirms each purchase with a remote server.
 * changeConfigs supplies the secret, the verify URL and the product list. Setup then queries the
 * inventory, answers any pending price-list request and verifies purchases left unconsumed. A
 * purchase launches the purchase flow. The result is posted to verifyUrl, counts as verified only
 * when the body is "success", and is then consumed. curRequestCode lets only one host request be
 * open at a time, isWorking blocks overlapping billing operations, and inPurchase decides whether
 * checkPurchaseResult reports to the host or keeps verifying leftovers.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velverel.plugin.CafeUtil.IabHelper;
import com.velverel.plugin.CafeUtil.IabResult;
import com.velverel.plugin.CafeUtil.Inventory;
import com.velverel.plugin.CafeUtil.Purchase;
import com.velverel.plugin.CafeUtil.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three listener interfaces route setup, inventory and purchase completions into this object's
 * shared fields.
 */
public class PluginCafe implements InterfacePlugin, IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener
{
	/**
	 * -1 means no host request is open; each reporting path resets it after answering so that the
	 * next sendCommand is accepted.
	 */
	private int curRequestCode = -1;
	private IabHelper iabHelper;
	/**
	 * Passed to the IabHelper constructor; initIabHelper does nothing until both this and
	 * verifyUrl are set.
	 */
	private String key = null;
	// server for security
	private String verifyUrl = null;

	// current purchase info
	private String productName;
	/**
	 * JSON with plat, sid and roleId, built in sendCommand and handed to launchPurchaseFlow.
	 */
	private String extraString;

	// google define item
	private List<String> products;
	/**
	 * Null until an inventory query succeeds, and set back to null when a query fails.
	 */
	private Inventory productInv;

	// cafe not support
	private boolean notSupport = false;

	// check whether the operation is working
	private boolean isWorking = false;
	// check whether the puchase is launched
	private boolean inPurchase = false;

	public PluginCafe()
	{
		iabHelper = null;
		productInv = null;
		inPurchase = false;
	}

	/**
	 * Returns early unless the config is complete, no helper exists yet and nothing is running.
	 * isWorking stays true until the setup callback fails, or until the inventory query ends
	 * through checkPurchaseResult.
	 */
	private void initIabHelper()
	{
		if (key == null || verifyUrl == null || iabHelper != null || isWorking)
			return;

		Activity mainActivity = PluginUtils.getInstance().getMainActivity();

		iabHelper = new IabHelper(mainActivity, key);

		iabHelper.enableDebugLogging(false);
		iabHelper.startSetup(this);
		isWorking = true;
	}

	private void doPurchase()
	{

		// A purchase requested while busy stays queued in productName; checkPurchaseResult calls
		// doPurchase again once the current operation ends.
		if (isWorking)
			return;
		if (iabHelper == null)
		{
			// If the helper cannot be created, an open request is answered with 4. If it is
			// created, the purchase resumes after setup and the inventory query reach
			// checkPurchaseResult.
			initIabHelper();
			if (iabHelper == null && curRequestCode >= 0)
			{
				PluginUtils.onPluginResultAsync(curRequestCode,
						4, null);
				curRequestCode = -1;
			}
		} else
		{
			// launch puchase if product is valid
			if (productName == null)
				return;

			isWorking = true;
			inPurchase = true;
			Purchase p = null;

			// check the purchase of the product.
			// if purchase exist,verify it
			if (productInv != null)
			{
				// If the inventory already holds an unconsumed purchase of this product, it is
				// verified instead of being bought again.
				p = productInv.getPurchase(productName);
				if (p != null)
				{
					verifyOnServer(p);
					return;
				}
			}
			//  purchase not exist. launch
			int code = PluginUtils.getInstance().registerRequestCode(this,
					1010);
			iabHelper.launchPurchaseFlow(PluginUtils.getInstance()
					.getMainActivity(), productName, code, this, extraString);
		}
	}

	private void answerSkuList()
	{
		// Answers only an open list request, where productName is null. Each product maps to its
		// price, or to "" when it has no details. For example, with products [a, b] and only a
		// priced "1.00", the answer is {"a":"1.00","b":""}. With no inventory yet, the answer is
		// "{}".
		if (curRequestCode >= 0 && productName == null)
		{
			try
			{
				JSONObject ret = new JSONObject();
				if (productInv != null)
				{
					for (String p : products)
					{
						SkuDetails d = productInv.getSkuDetails(p);
						if (d != null)
						{
							ret.put(p, d.getPrice());
						} else
						{
							ret.put(p, "");
						}
					}
				}
				PluginUtils.onPluginResultAsync(curRequestCode,
						0, ret.toString());
			} catch (JSONException e)
			{
				e.printStackTrace();
				PluginUtils.onPluginResultAsync(curRequestCode,
						4, null);
			}
			curRequestCode = -1;
		}
	}

	private void verifyOnServer(final Purchase p)
	{
		// Sends the signature, the original purchase JSON, a fixed "func" value and the package
		// name as a UTF-8 form post. An encoding failure counts as a failed verification.
		final HttpPost httpPost = new HttpPost(verifyUrl);
		try
		{
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("signature", p.getSignature()));
			pairs.add(new BasicNameValuePair("response", p.getOriginalJson()));
			pairs.add(new BasicNameValuePair("func", "google"));
			pairs.add(new BasicNameValuePair("package", PluginUtils
					.getInstance().getMainActivity().getPackageName()));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1)
		{
			checkPurchaseResult(false, p);
			return;
		}
		// The blocking HTTP call runs through runOnGLThread, away from the UI thread.
		PluginUtils.getInstance().runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpClient httpClient = new DefaultHttpClient();

				try
				{
					ResponseHandler<String> resp = new BasicResponseHandler();
					String result = httpClient.execute(httpPost, resp);
					// Exactly "success" counts as verified. Any other body still reaches the
					// consume step below, whereas an exception skips consuming.
					checkPurchaseResult("success".equals(result), p);
					// consume the purchase after the server answered
					PluginUtils.getInstance().getMainActivity()
							.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									iabHelper.consumeAsync(p, null);
								}
							});
				} catch (Exception e)
				{
					checkPurchaseResult(false, p);
					return;
				}
				curRequestCode = -1;
			}
		});
	}

	/**
	 * after one purchase. continue working. check item verified or not this
	 * function will be invoked after the oneline process is finished.
	 * 
	 * @param success whether the server verified the purchase
	 * @param pur the verified purchase, or null
	 */
	private void checkPurchaseResult(boolean success, Purchase pur)
	{
		// Clears isWorking first, so a queued doPurchase or the next verification is able to
		// start.
		isWorking = false;
		// outside a purchase, verify any pending purchase left in the inventory first
		if (!inPurchase && productInv != null)
		{
			// The purchase just verified is removed from the local copy, so the loop below moves
			// on to the next leftover instead of verifying it again.
			if (pur != null)
				productInv.erasePurchase(pur.getSku());

			for (String resId : products)
			{
				Purchase p = productInv.getPurchase(resId);
				if (p != null)
				{
					// Verifies one leftover at a time; each server answer calls back into this
					// method, and that continues the chain.
					isWorking = true;
					verifyOnServer(p);
					return;
				}
			}
		}

		// try to puchase one
		if (productName != null)
		{
			PluginUtils.getInstance().getMainActivity()
					.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							doPurchase();
						}
					});

		} else if (pur != null && inPurchase)
		{
			// Reports 0 when the server verified the purchase and 4 otherwise, then closes the
			// request and leaves purchase mode.
			if (curRequestCode >= 0)
			{
				if (success)
				{
					PluginUtils.onPluginResultAsync(curRequestCode,
							0, null);
				} else
				{
					PluginUtils.onPluginResultAsync(curRequestCode,
							4, null);
				}
				curRequestCode = -1;
			}

			inPurchase = false;
		}

	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		// Cleared first so that checkPurchaseResult, after verification, takes the reporting
		// branch rather than launching the purchase again.
		productName = null;
		// purchase failed
		if (result.isFailure())
		{
			if (curRequestCode >= 0)
			{
				PluginUtils.onPluginResultAsync(curRequestCode,
						4, null);
				curRequestCode = -1;
			}
			isWorking = false;
			inPurchase = false;
			return;
		}

		verifyOnServer(purchase);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		// query failed
		if (result.isFailure())
		{
			if (curRequestCode >= 0)
			{
				PluginUtils.onPluginResultAsync(curRequestCode,
						4, null);
				curRequestCode = -1;
			}
			productInv = null;
			isWorking = false;
			return;
		}

		// The inventory is stored even during a purchase, but listing and leftover verification
		// only run outside one.
		productInv = inventory;

		// answer the sku list and verify pending purchases
		if (!inPurchase)
		{
			answerSkuList();
			// A null purchase means nothing is erased; this only scans for leftovers and then
			// starts any queued purchase.
			checkPurchaseResult(true, null);
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if (!result.isSuccess())
		{
			// Responses 3 and 4 mark billing as unsupported and answer 1; any other failure
			// answers 4. In both cases the helper is dropped and isWorking is cleared.
			if (result.getResponse() == 3 || result.getResponse() == 4)
			{
				notSupport = true;
				if (curRequestCode >= 0)
				{
					PluginUtils.onPluginResultAsync(curRequestCode,
							1, null);
					curRequestCode = -1;
				}
			} else if (curRequestCode >= 0)
			{
				PluginUtils.onPluginResultAsync(curRequestCode,
						4, null);
				curRequestCode = -1;
			}

			if (iabHelper != null)
			{
				if (!notSupport)
				{
					try
					{
						// Exceptions from dispose are ignored so that the helper reference is
						// still cleared.
						iabHelper.dispose();
					} catch (Exception e)
					{
					}
				}
				iabHelper = null;
			}
			isWorking = false;
		} else
		{
			// start query the sku list
			iabHelper.queryInventoryAsync(true, products, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Assumes iabHelper exists, which holds once a purchase flow has been launched through it.
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void changeConfigs(JSONObject cfgs)
	{
		if (cfgs == null)
			return;

		try
		{
			if (cfgs.has("secret"))
			{
				key = cfgs.getString("secret");
			}

			if (cfgs.has("verifyUrl"))
			{
				verifyUrl = cfgs.getString("verifyUrl");
			}

			if (cfgs.has("products"))
			{
				JSONArray catalogue = cfgs.getJSONArray("products");

				// The list is rebuilt from scratch, so a repeated "products" entry replaces the
				// old list instead of extending it.
				products = new ArrayList<String>();

				for (int i = 0; i < catalogue.length(); i++)
				{
					products.add(catalogue.getString(i));
				}

				// With no helper yet, this usually starts setup. With no open request, nothing is
				// reported if that fails.
				doPurchase();
			}

			// Always posted, so a config that completes the secret and URL starts setup even
			// without "products".
			PluginUtils.getInstance().getMainActivity()
					.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							initIabHelper();
						}
					});

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void sendCommand(int requestCode, int cmd, JSONObject param)
	{
		// A request that arrives while another is open gets 2 under its own code, and the open
		// request stays untouched.
		if (curRequestCode >= 0)
		{
			PluginUtils.onPluginResultAsync(requestCode,
					2, null);
			return;
		}
		curRequestCode = requestCode;

		if (notSupport)
		{
			PluginUtils.onPluginResultAsync(curRequestCode,
					1, null);
			curRequestCode = -1;
			return;
		}
		switch (cmd)
		{
		// Needs "product", "plat", "sid" and "uid". A missing product answers 4 with a reason. A
		// missing plat, sid or uid is rethrown as a RuntimeException, which the outer catch does
		// not handle, so it propagates to the caller.
		case 0: // purchasting
			try
			{
				String ident = param.getString("product");
				JSONObject extra = new JSONObject();
				try
				{

					extra.put("plat", param.getString("plat"));
					extra.put("sid", param.getString("sid"));
					extra.put("roleId", param.getString("uid"));
				} catch (JSONException e)
				{
					throw new RuntimeException(e);
				}

				productName = ident;
				extraString = extra.toString();

				PluginUtils.getInstance().getMainActivity()
						.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								doPurchase();
							}
						});
			} catch (JSONException e)
			{
				e.printStackTrace();
				PluginUtils.onPluginResultAsync(requestCode,
						4,
						"{\"reason\":\"JSON format error\"}");
				curRequestCode = -1;
			}

			break;

		case 3: // product list

			// Clearing productName lets answerSkuList answer at once from the cached inventory, or
			// with "{}" if none has been loaded.
			productName = null;
			answerSkuList();
			break;
		}

	}

	@Override
	public int getPluginFunc()
	{
		return 9;
	}

	@Override
	public String getPluginInfo()
	{
		return "Bried: Android Google Wallet Plugin; PluginVersion:1.0; SDK Version:3.0; Platform:Android; Programmer:jdoe";
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle state, Bundle params)
	{
	}

	@Override
	public void setDebugMode(boolean debugMode)
	{
	}

}
