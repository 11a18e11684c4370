/*
 * Sends POST form requests whose parameters are read by reflection from a parameter object, and
 * passes parsed results to a listener, with optional response caching keyed by URL and parameters.
 * post chooses a cache strategy, which may replay a cached body first; RequestRunnable then fills
 * the OkGo request on a background thread and executes it with Callback. Network and cached bodies
 * both go through handlerResult. It parses on a background thread, saves successful bodies when a
 * cache mode is given, and calls the listener on the main thread.
 */
package info.cc.utils;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import info.cc.utils.cache.StringCacheManager;
import info.cc.view.SimpleToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Http {

	// Fallback message for network failures and for bodies that fail to parse into the result
	// class.
	private static String TEXT_ERROR = "网络异常，请稍后重试";
	private static JsonUtils jsonUtils = new JsonUtils();
	private String tag = getClass().getSimpleName();

	// T is the success type and K the error type. Both are parsed from the same body, and the
	// result code decides which callback runs.
	public interface OnHttpRequestListener<T extends BaseResult, K extends BaseResult> {
		void onHttpRequestResult(String url, T result);

		// 返回true，屏蔽默认回调
		boolean onHttpRequestResultError(String url, K result);
	}

	/**
	 * 缓存时间
	 */
	public static class CacheExpirationTime {
		/**
		 * These values are passed unchanged as the expiration argument of each StringCacheManager
		 * read. WEEK is 604,800,000 ms and DAY is 86,400,000 ms.
		 */
		public static final long NEVER_EXPIRE = -1;
		public static final long WEEK = 7 * 24 * 60 * 60 * 1000L;
		public static final long DAY = 24 * 60 * 60 * 1000L;
	}

	/**
	 * 缓存方案
	 */
	public enum CacheMode {
		// 无缓存
		NONE,
		// 先请求网络，失败读缓存
		FIRST_NET,
		// 先读缓存，有缓存时网络请求只更新缓存
		FIRST_CACHE,
		// 只读缓存，无缓存时请求网络
		ONLY_CACHE,
		// 缓存和网络都获取
		CACHE_AND_NET
	}

	// Receives the OkGo response for one request and routes it to handlerResult. It carries the
	// cache mode and parameter hash, so a successful body is saved under the key later used to
	// read it.
	class Callback<T extends BaseResult, K extends BaseResult> extends StringCallback {

		private PostRequest request;
		private String url;
		private Class<T> resultClassType;
		private Class<K> errorClassType;
		private OnHttpRequestListener<T, K> onHttpRequestListener;
		private CacheMode cacheMode;
		private long cacheExpirationTime;
		private String paramsKey;
		private boolean isCallFinished;

		public Callback(String url, Class<T> resultClassType, Class<K> errorClassType, PostRequest request, CacheMode cacheMode, long cacheExpirationTime, String paramsKey, OnHttpRequestListener<T, K> onHttpRequestListener) {
			this.url = url;
			this.resultClassType = resultClassType;
			this.errorClassType = errorClassType;
			this.request = request;
			this.cacheMode = cacheMode;
			this.cacheExpirationTime = cacheExpirationTime;
			this.paramsKey = paramsKey;
			this.onHttpRequestListener = onHttpRequestListener;
		}

		@Override
		public void onSuccess(Response<String> response) {
			handlerResult(url, response.body(), resultClassType, errorClassType, null, onHttpRequestListener, cacheMode, cacheExpirationTime, paramsKey);
		}

		@Override
		public void onError(Response<String> response) {
			super.onError(response);
			if (cacheMode == CacheMode.FIRST_NET) {
				// In FIRST_NET mode a network failure falls back to the cached body. The body is
				// replayed with a null cache mode, so it is not saved again.
				String cacheResult = read(url, paramsKey, cacheExpirationTime);
				if (!TextUtils.isEmpty(cacheResult)) {
					handlerResult(url, cacheResult, resultClassType, errorClassType, null, onHttpRequestListener, null, 0L, null);
					return;
				}
			}
			// A plain BaseResult stands in if the error class cannot be instantiated, so a message
			// still reaches the listener.
			BaseResult result = new BaseResult();
			try {
				result = errorClassType.newInstance();
			} catch (Throwable e) {
			}
			result.setMsg(TEXT_ERROR);
			// The toast shows unless a listener exists and returns true.
			if (onHttpRequestListener == null || !onHttpRequestListener.onHttpRequestResultError(url, (K) result)) {
				SimpleToast.get().show(TEXT_ERROR);
			}
			onFinish();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish can run more than once because onError calls it directly; the flag records
			// completion only on the first call.
			if (isCallFinished) {
				return;
			}
			isCallFinished = true;
		}

		@Override
		public void onStart(Request<String, ? extends Request> request) {
			super.onStart(request);
		}
	}

	// Holds everything needed to fill and send one PostRequest. run hands the work to a background
	// thread, so the request is filled and executed asynchronously.
	class RequestRunnable<T extends BaseResult, K extends BaseResult> implements Runnable {

		private PostRequest request;
		private String url;
		private Object src;
		private Class<T> resultClassType;
		private Class<K> errorClassType;
		private OnHttpRequestListener<T, K> onHttpRequestListener;
		private CacheMode cacheMode;
		private long cacheExpirationTime;

		public RequestRunnable(PostRequest request, String url, Object src, Class<T> resultClassType, Class<K> errorClassType, CacheMode cacheMode, long cacheExpirationTime, OnHttpRequestListener<T, K> onHttpRequestListener) {
			this.request = request;
			this.url = url;
			this.src = src;
			this.resultClassType = resultClassType;
			this.errorClassType = errorClassType;
			this.cacheMode = cacheMode;
			this.cacheExpirationTime = cacheExpirationTime;
			this.onHttpRequestListener = onHttpRequestListener;
		}

		/**
		 * FIRST_CACHE sets this to null after delivering a cached body. The later network response
		 * then updates the cache without calling the listener again.
		 */
		public void setOnHttpRequestListener(OnHttpRequestListener<T, K> onHttpRequestListener) {
			this.onHttpRequestListener = onHttpRequestListener;
		}

		private String getFileParamsName(String name) {
			// List-of-file fields are sent under the field name with "[]" appended; for example,
			// photos becomes photos[].
			return name + "[]";
		}

		private String getFieldName(Field field) {
			SerializedName sn = field.getAnnotation(SerializedName.class);
			// Uses the Gson @SerializedName value when present, so file params are named the same
			// way as the JSON-serialized params.
			return sn == null ? field.getName() : sn.value();
		}

		@Override
		public void run() {
			TaskManager.get().back(new Runnable() {
				@Override
				public void run() {
					// 文件参数
					Field[] fields = src.getClass().getDeclaredFields();
					for (Field field : fields) {
						field.setAccessible(true);
						if (field.getType().equals(File.class)) {
							String key = getFieldName(field);
							File value = null;
							try {
								value = (File) field.get(src);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							if (value != null) {
								request.params(key, value);
							}
						} else if (field.getType().equals(List.class)) {
							List list = null;
							Object elem = null;
							try {
								list = (List) field.get(src);
								// The first element decides how the whole list is sent. An empty
								// list makes get(0) throw, leaving elem null, so the list falls to
								// the JSON branch; a null list is skipped.
								elem = list.get(0);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							if (list != null) {
								if (elem instanceof File) {
									String key = getFieldName(field);
									request.addFileParams(getFileParamsName(key), list);
								} else if (elem instanceof UriData) {
									List<File> files = new ArrayList<>();
									FileUtils fileUtils = new FileUtils();
									for (UriData data : (List<UriData>) list) {
										// Each Uri is copied into the internal cache under a
										// timestamp-prefixed name, and the copies are uploaded as
										// files.
										String path = fileUtils.getCacheFilePath(OkGo.getInstance().getContext(), System.currentTimeMillis() + "_" + data.getFileName());
										fileUtils.copy(OkGo.getInstance().getContext(), data.getUri(), path);
										files.add(new File(path));
									}
									String key = getFieldName(field);
									request.addFileParams(getFileParamsName(key), files);
								} else {
									String key = getFieldName(field);
									request.params(key, jsonUtils.toJson(list));
								}
							}
						} else if (field.getType().equals(UriData.class)) {
							String key = getFieldName(field);
							UriData value = null;
							try {
								value = (UriData) field.get(src);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							if (value != null) {
								FileUtils fileUtils = new FileUtils();
								String path = fileUtils.getCacheFilePath(OkGo.getInstance().getContext(), System.currentTimeMillis() + "_" + value.getFileName());
								fileUtils.copy(OkGo.getInstance().getContext(), value.getUri(), path);
								request.params(key, new File(path));
							}
						}
					}
					// 普通参数
					String params = jsonUtils.toJson(src);
					DebugLog.v(tag, "url = " + url + ", request = " + params);
					try {
						JSONObject jsonObject = new JSONObject(params);
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = jsonObject.getString(key);
							request.params(key, value);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					String paramsKey = null;
					// Only the caching modes need the MD5 of the params JSON. NONE leaves
					// paramsKey null, and with NONE handlerResult never saves.
					switch (cacheMode) {
						case FIRST_CACHE:
						case ONLY_CACHE:
						case FIRST_NET:
						case CACHE_AND_NET:
							paramsKey = getParamsKey(params);
							break;
					}
					// The callback is given request.getUrl(), so cache saves are keyed by that URL
					// together with paramsKey.
					request.execute(new Callback<T, K>(request.getUrl(), resultClassType, errorClassType, request, cacheMode, cacheExpirationTime, paramsKey, onHttpRequestListener));
				}
			});
		}
	}

	public Http() {
		super();
	}

	/**
	 * 请求参数md5
	 *
	 * @param params
	 * @return
	 */
	private String getParamsKey(String params) {
		// Hashes the serialized params JSON, so equal parameter objects map to the same cache
		// entry.
		return Md5Utils.stringToMD5(params);
	}

	/**
	 * 缓存请求结果
	 *
	 * @param url
	 * @param paramsKey
	 * @param result
	 */
	private void save(String url, String paramsKey, String result) {
		StringCacheManager.get().put(getCacheKey(url, paramsKey), result);
	}

	/**
	 * 获取缓存的请求结果
	 *
	 * @param url
	 * @param paramsKey
	 * @param cacheExpirationTime
	 * @return
	 */
	private String read(String url, String paramsKey, long cacheExpirationTime) {
		return StringCacheManager.get().get(getCacheKey(url, paramsKey), cacheExpirationTime);
	}

	/**
	 * 缓存查询key
	 *
	 * @param url
	 * @param paramsKey
	 * @return
	 */
	private String getCacheKey(String url, String paramsKey) {
		// Combines the URL and the params hash into one MD5 key, so the same params sent to
		// different URLs are cached separately.
		return Md5Utils.stringToMD5(url + paramsKey);
	}

	/**
	 * 处理请求结果
	 */
	private <T extends BaseResult, K extends BaseResult> void handlerResult(final String url, final String result, final Class<T> resultClassType, final Class<K> errorClassType, final Runnable handledRunnable, final OnHttpRequestListener<T, K> onHttpRequestListener, final CacheMode cacheMode, final long cacheExpirationTime, final String paramsKey) {
		// Parsing runs on a background thread and listener calls run on the main thread.
		// handledRunnable, if given, runs last on the main thread.
		TaskManager.get().back(new Runnable() {
			@Override
			public void run() {
				String destResult = result;
				BaseResult resultObj = null;
				try {
					resultObj = resultClassType.newInstance();
				} catch (Throwable e) {
				}
				if (resultObj != null) {
					// The result class may rewrite the raw body through handlerJson before
					// parsing; an empty return keeps the original body.
					String temp = resultObj.handlerJson(destResult);
					if (!TextUtils.isEmpty(temp)) {
						destResult = temp;
					}
				}
				final T finalResultObj = jsonUtils.toObject(destResult, resultClassType);
				final K errorObj = jsonUtils.toObject(destResult, errorClassType);
				DebugLog.v(tag, "url = " + url + ", result = " + destResult);
				BaseResult result = null;
				// When the body does not parse into T, a BaseResult carrying the network error
				// text takes its place for the code check and the toast below.
				if (finalResultObj == null) {
					result = new BaseResult();
					result.setMsg(TEXT_ERROR);
				} else {
					result = finalResultObj;
				}
				if (cacheMode != null) {
					switch (cacheMode) {
						case FIRST_NET:
						case ONLY_CACHE:
						case FIRST_CACHE:
						case CACHE_AND_NET:
							// Only bodies whose code equals ResultType.SUCCESS are cached, and the
							// stored text is the body after handlerJson.
							if (ResultType.SUCCESS.equals(result.getCode())) {
								save(url, paramsKey, destResult);
							}
							break;
					}
				}
				final BaseResult finalBaseResult = result;
				TaskManager.get().main(new Runnable() {
					@Override
					public void run() {
						// 数据
						if (ResultType.SUCCESS.equals(finalBaseResult.getCode())) {
							if (onHttpRequestListener != null) {
								onHttpRequestListener.onHttpRequestResult(url, finalResultObj);
							}
						} else {
							// 异常
							if (onHttpRequestListener != null) {
								// Errors reach the listener as K parsed from the same body. If
								// that parse failed, a fresh K carrying the network error text is
								// used.
								K k = errorObj;
								if (k == null) {
									try {
										k = errorClassType.newInstance();
										k.setMsg(TEXT_ERROR);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
								// Unlike onError, no toast is shown here when there is no
								// listener.
								if (!onHttpRequestListener.onHttpRequestResultError(url, k)) {
									SimpleToast.get().show(finalBaseResult.getMsg());
								}
							}
						}
						if (handledRunnable != null) {
							handledRunnable.run();
						}
					}
				});
			}
		});
	}

	/**
	 * post请求
	 *
	 * @param url                 接口地址
	 * @param src                 请求参数类
	 * @param resultClassType     返回的解析类
	 * @param onHttpRequestListener
	 */
	public <T extends BaseResult, K extends BaseResult> PostRequest post(String url, Object src, Class<T> resultClassType, OnHttpRequestListener<T, K> onHttpRequestListener) {
		// Default overload: errors parse into BaseResult, there is no caching, and the expiry is
		// one week.
		return post(url, src, resultClassType, (Class) BaseResult.class, CacheMode.NONE, CacheExpirationTime.WEEK, onHttpRequestListener);
	}

	/**
	 * post请求
	 *
	 * @param url                 接口地址
	 * @param src                 请求参数类
	 * @param resultClassType     返回的解析类
	 * @param cacheMode           缓存方式
	 * @param onHttpRequestListener
	 */
	public <T extends BaseResult, K extends BaseResult> PostRequest post(String url, Object src, Class<T> resultClassType, CacheMode cacheMode, OnHttpRequestListener<T, K> onHttpRequestListener) {
		return post(url, src, resultClassType, (Class) BaseResult.class, cacheMode, CacheExpirationTime.WEEK, onHttpRequestListener);
	}

	/**
	 * post请求
	 *
	 * @param url                   接口地址
	 * @param src                   请求参数类
	 * @param resultClassType       返回的解析类
	 * @param errorClassType        异常的解析类
	 * @param cacheMode             缓存方式
	 * @param cacheExpirationTime   缓存过期时间
	 * @param onHttpRequestListener
	 */
	public <T extends BaseResult, K extends BaseResult> PostRequest post(final String url, final Object src, final Class<T> resultClassType, final Class<K> errorClassType, final CacheMode cacheMode, final long cacheExpirationTime, final OnHttpRequestListener<T, K> onHttpRequestListener) {
		// OkGo.post only creates the request. Parameters are added and execute is called later on
		// a background thread, so the returned request may not have been sent yet.
		PostRequest request = OkGo.post(url);
		final RequestRunnable<T, K> requestRunnable = new RequestRunnable<T, K>(request, url, src, resultClassType, errorClassType, cacheMode, cacheExpirationTime, onHttpRequestListener);
		switch (cacheMode) {
			case NONE:
			case FIRST_NET:
				// NONE and FIRST_NET go straight to the network. FIRST_NET consults the cache only
				// after a failure, in Callback.onError.
				requestRunnable.run();
				break;
			case ONLY_CACHE:
				TaskManager.get().back(new Runnable() {
					@Override
					public void run() {
						String params = jsonUtils.toJson(src);
						String paramsKey = getParamsKey(params);
						// ONLY_CACHE answers from a non-empty cached body and skips the network.
						// Otherwise it makes the request, and a success then fills the cache.
						String cacheResult = read(url, paramsKey, cacheExpirationTime);
						if (!TextUtils.isEmpty(cacheResult)) {
							handlerResult(url, cacheResult, resultClassType, errorClassType, null, onHttpRequestListener, null, 0L, null);
						} else {
							requestRunnable.run();
						}
					}
				});
				break;
			case FIRST_CACHE:
				TaskManager.get().back(new Runnable() {
					@Override
					public void run() {
						String params = jsonUtils.toJson(src);
						String paramsKey = getParamsKey(params);
						String cacheResult = read(url, paramsKey, cacheExpirationTime);
						if (!TextUtils.isEmpty(cacheResult)) {
							// On a FIRST_CACHE hit the cached body answers the listener, and the
							// network request that follows has no listener, so it only refreshes
							// the cache. On a miss it behaves like a normal request.
							requestRunnable.setOnHttpRequestListener(null);
							handlerResult(url, cacheResult, resultClassType, errorClassType, null, onHttpRequestListener, null, 0L, null);
						}
						requestRunnable.run();
					}
				});
				break;
			case CACHE_AND_NET:
				TaskManager.get().back(new Runnable() {
					@Override
					public void run() {
						String params = jsonUtils.toJson(src);
						String paramsKey = getParamsKey(params);
						String cacheResult = read(url, paramsKey, cacheExpirationTime);
						if (!TextUtils.isEmpty(cacheResult)) {
							// CACHE_AND_NET can call the listener twice: first with the cached
							// body, then with the network result.
							handlerResult(url, cacheResult, resultClassType, errorClassType, null, onHttpRequestListener, null, 0L, null);
						}
						requestRunnable.run();
					}
				});
				break;
		}
		return request;
	}

	/**
	 * 取消请求
	 *
	 * @param request
	 */
	public void cancel(Request request) {
		// Cancels every OkGo call with the built request's tag. Nothing happens before the
		// underlying request exists.
		if (request != null && request.getRequest() != null) {
			OkGo.getInstance().cancelTag(request.getRequest().tag());
		}
	}
}
