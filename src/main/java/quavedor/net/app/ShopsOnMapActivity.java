/*
 * Shows shops on a Google map and a details panel for the shop whose marker is tapped. When the
 * map is ready, a location client connects and a server call supplies the starting camera
 * position. Only after that reply are the map listeners wired and the shop list fetched, each shop
 * becoming a marker tagged with its id and drawn with its downloaded logo. The first location fix
 * clears the map, redraws the shop markers from the cached JSON and adds a user marker. The stored
 * user coordinates feed the nearby-shop request. The fields shops, shopsJson, zoom and the user
 * coordinates carry state between these asynchronous callbacks.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.ButtonListener;
import app.ui.MessageDialog;
import app.ui.PostDataTask;
import app.ui.ProductInfo;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback, location-client callbacks and fused location listener, so every
 * asynchronous result lands back in this one instance.
 */
public class ShopsOnMapActivity extends AppCompatActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	MapFragment mapFragment;
	GoogleMap googleMap;
	LatLng currentLatLng;
	Marker currentMarker;
	MarkerOptions markerOptions;
	/**
	 * Both start at 0.0 and the first-fix check in onLocationChanged compares against them.
	 */
	Double lastLatitude = 0.0, lastLongitude = 0.0;
	/**
	 * Raw shop list JSON from the last successful fetch, kept so the markers can be rebuilt after
	 * the map is cleared.
	 */
	String shopsJson;
	Typeface typeface;
	LatLng cameraTarget;
	/**
	 * Parsed shops; the info-window adapter looks up a tapped marker's shop here by the id stored
	 * in the marker tag.
	 */
	List<ProductInfo> shops;
	private FrameLayout detailsContainer;
	/**
	 * Stays 0.0 until the first location fix; submitLocation reads 0 as "no position yet".
	 */
	private Double userLatitude = 0.0;
	private Double userLongitude = 0.0;
	/**
	 * Starting zoom, replaced by the camera's zoom whenever it settles, so a later camera move
	 * keeps the user's chosen zoom.
	 */
	float zoom = 15;
	/**
	 * Fallback camera position, used when the server returns no usable coordinates.
	 */
	Double defaultLatitude = 30.562, defaultLongitude = 49.1727;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.map_activity);
		typeface = AppHelper.getTypeface(this);
		initLayout();
		checkGpsEnabled();
		setupToolbar();
	}

	/**
	 * Asks for fine location only when neither coarse nor fine is granted. It still calls initMap
	 * right away, so the map loads while the permission dialog is open; the result handler calls
	 * initMap again on a grant.
	 */
	private void initLayout() {
		detailsContainer = findViewById(R.id.fm_item_details);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is the case onRequestPermissionsResult handles.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		}

		initMap();
	}

	private void initMap() {
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// Loads the map asynchronously; onMapReady runs once it is available, and again on each
		// later call here.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Keeps the map and restarts the location client, whose onConnected callback depends on
	 * googleMap being set. It then asks the server for the default camera position. All the map
	 * listeners and the shop fetch are set up only inside that reply, so none exist until it
	 * arrives.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		// Called again once location is allowed: the earlier client gives way to the new one.
		if (apiClient != null) {
			apiClient.disconnect();
		}
		buildApiClient();
		apiClient.connect();

		// Gives a ten-digit number: floor(random × 9,000,000,000) falls in 0..8,999,999,999, and
		// adding 1,000,000,000 gives 1,000,000,000..9,999,999,999. It is sent as n= so each
		// request URL differs.
		long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

		TextFetchTask defaultLocationTask = new TextFetchTask(new TextCallback() {
			@Override
			public void onTextResult(String result) {
				// "errordade" is the failure marker; on it nothing below runs, so no listeners are
				// wired and no shops load.
				if (!result.equals("errordade")) {
					try {
						JSONObject location = new JSONObject(result);
						String lat = location.optString("lat");
						// Only a latitude string longer than three characters replaces the
						// default. For example "35.7" (length 4) is parsed, while "0" or an empty
						// string keeps the fallback coordinates.
						if (lat.length() > 3) {
							defaultLatitude  = Double.parseDouble(lat);
							defaultLongitude = Double.parseDouble(location.optString("lon"));
						}
					} catch (Exception e) {
						// ignore and keep defaults
					}

					if (googleMap != null) {
						LatLng defaultLatLng = new LatLng(defaultLatitude, defaultLongitude);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, zoom));

						// Records the zoom and target each time the camera stops moving.
						// onLocationChanged reuses this zoom when it recentres on the user.
						googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
							@Override
							public void onCameraIdle() {
								CameraPosition cameraPosition = googleMap.getCameraPosition();
								zoom = cameraPosition.zoom;
								cameraTarget = googleMap.getCameraPosition().target;
							}
						});

						// Shops load only after the camera has its start position, so markers
						// appear on the default view.
						loadShops();

						// Tapping empty map hides the details panel that the info-window adapter
						// opened.
						googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng point) {
								detailsContainer.setVisibility(View.GONE);
							}
						});

						googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								try {
									if (marker.getTag() != null && marker.getTag().toString() != null) {
										marker.showInfoWindow();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Returning false lets the map's default marker handling run as
								// well, which centres the marker and asks the adapter for its info
								// window.
								return false;
							}
						});

						// Uses the info-window request only to open the details panel. The tag
						// (shop id) is matched against shops, and the first equal id is shown.
						// Returning null from both methods leaves the map's default window in
						// place.
						googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							@Override
							public View getInfoWindow(Marker marker) {
								if (marker.getTag() != null && marker.getTag().toString() != null) {
									for (int i = 0; i < shops.size(); i++) {
										if (shops.get(i).getShopId().equals(marker.getTag().toString())) {
											showShopDetails(shops.get(i));
											break;
										}
									}
								}
								return null;
							}

							@Override
							public View getInfoContents(Marker marker) {
								return null;
							}
						});

						googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick(Marker marker) {
							}
						});
					}

					// My-location display is enabled only when either location permission is held.
					if (ActivityCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
							ActivityCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						googleMap.setMyLocationEnabled(true);
					}
				}
			}
		}, Boolean.FALSE, this, "");

		defaultLocationTask.execute(
				getString(R.string.url) + "/getDefLocation.php?n=" + nonce
		);
	}


	/**
	 * Fetches every shop and hands the JSON to addShopMarkers. The JSON is cached in shopsJson
	 * first so the markers can be redrawn later; on the failure marker it only shows an error
	 * toast.
	 */
	private void loadShops() {
		long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

		TextFetchTask task = new TextFetchTask(new TextCallback() {
			@Override
			public void onTextResult(String result) {
				if (result.equals("errordade")) {
					ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
				} else {
					shopsJson = result;
					addShopMarkers(result);
				}
			}
		}, Boolean.TRUE, this, "");

		task.execute(
				getString(R.string.url) + "/sellers/getShops.php?n=" + nonce + "&mapAct=true"
		);
	}

	/**
	 * With null input it keeps the existing shops list and re-adds its markers; this is the case
	 * when onLocationChanged redraws before any shop fetch succeeded. Each shop's lat and lon
	 * strings are parsed as doubles. Every marker is tagged with the shop id, which links marker
	 * clicks back to shops.
	 */
	private void addShopMarkers(String result) {
		if (result != null) {
			shops = AppHelper.parseShops(result);
		}
		if (shops != null) {
			for (int i = 0; i < shops.size(); i++) {
				ProductInfo shop = shops.get(i);

				double lat = Double.parseDouble(shop.getLat());
				double lon = Double.parseDouble(shop.getLon());
				// currentLatLng is overwritten per shop, so after the loop it holds the last
				// shop's position until a location fix replaces it.
				currentLatLng = new LatLng(lat, lon);

				final MarkerOptions options = new MarkerOptions();
				options.position(currentLatLng);
				options.title(shop.getName());

				// marker is final so the Glide callback below can set its icon when the logo
				// arrives, possibly long after this loop ends.
				final Marker marker = googleMap.addMarker(options);
				marker.setTag(shop.getShopId()); // id فروشگاه

				// دانلود تصویر مارکر
				try {
					final String imgUrl = getString(R.string.url) + "Opitures/" + shop.getLogo();
					Glide.with(this)
							.asBitmap()
							.load(imgUrl)
							.into(new CustomTarget<Bitmap>() {
								@Override public void onLoadCleared(Drawable placeholder) { }
								@Override
								public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
									// Logos of any size become 120×120 pixel icons, so all shop
									// markers share one size.
									Bitmap icon = Bitmap.createScaledBitmap(resource, 120, 120, false);
									marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
								}
							});
				} catch (Exception ex) {
					// Only an exception thrown while starting the load reaches here; a download
					// that fails later leaves the marker's default icon. The argument is a hue
					// value.
					marker.setIcon(BitmapDescriptorFactory.defaultMarker(120.0F));
				}
			}
		}
	}

	private void setupToolbar() {
		Toolbar toolbarTop = findViewById(R.id.appbar);
		setSupportActionBar(toolbarTop);
		AppHelper appHelper = new AppHelper(this);
		appHelper.setTitle(getString(R.string.nearby_stores));
		appHelper.setupMenuButtons();
		appHelper.setupDrawer();
	}

	/**
	 * Fills the shared details panel from one shop and rebinds every click listener to that shop.
	 * Because setOnClickListener replaces the old listener, the buttons always act on the shop
	 * shown last.
	 */
	private void showShopDetails(final ProductInfo shop) {
		detailsContainer.setVisibility(View.VISIBLE);

		// Navigate to shop page on tap
		findViewById(R.id.ln_item_shops).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopsOnMapActivity.this, ShopInfo.class);
				intent.putExtra("shopId", shop.getShopId());
				startActivity(intent);
			}
		});

		// Comment
		LinearLayout lnComment = findViewById(R.id.ln_comment);

		// Like & Dislike
		LinearLayout lnLike = findViewById(R.id.ln_like);
		LinearLayout lnDisLike = findViewById(R.id.ln_dis_like);
		ImageView imgtatil = findViewById(R.id.img_tatil);
		TextView likesText = findViewById(R.id.tv_likes);
		likesText.setTypeface(typeface);
		TextView dislikesText = findViewById(R.id.tv_dis_likes);
		dislikesText.setTypeface(typeface);
		TextView tv_free_peyk = findViewById(R.id.tv_free_peyk);
		tv_free_peyk.setTypeface(typeface);
		TextView tv_tatils = findViewById(R.id.tv_tatils);
		tv_tatils.setTypeface(typeface);
		TextView tatilText = findViewById(R.id.tv_tatil);
		tatilText.setTypeface(typeface);
		TextView timeLeftText = findViewById(R.id.tv_time_left);
		timeLeftText.setTypeface(typeface);
		TextView comments = findViewById(R.id.tv_comment);
		comments.setTypeface(typeface);

		TextView onvan = findViewById(R.id.onvan);
		onvan.setTypeface(typeface);
		onvan.setSelected(true);
		TextView time_deliver = findViewById(R.id.time_deliver);
		time_deliver.setTypeface(typeface);
		TextView address = findViewById(R.id.address);
		address.setTypeface(typeface);
		TextView tozih = findViewById(R.id.tozih);
		tozih.setTypeface(typeface);


		ImageView shopLogo = findViewById(R.id.img);
		final ImageView imgOpen = findViewById(R.id.tv_open_close);
		final TextView moreInfo = findViewById(R.id.img_shopitem_info);

		onvan.setText(shop.getName());
		tozih.setText("" );
		time_deliver.setText(shop.getDeliveryTime());
		address.setText(shop.getAddress());
		final String picurl = shop.getLogo();
		// A logo name of five characters or fewer counts as no logo, and the app icon is shown
		// instead.
		if (picurl.length() > 5)
			Glide.with(this)
					.load(getString(R.string.url) + "Opitures/" + picurl)
					.into(shopLogo);
		else
			shopLogo.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));
		// getOpen() 0 means closed. A closed shop on holiday (getOnHoliday() 1) shows the holiday
		// label; otherwise it shows when orders resume.
		if (shop.getOpen() == 0) {

			Glide.with(ShopsOnMapActivity.this)
					.asGif()
					.load(R.raw.close)
					.diskCacheStrategy(DiskCacheStrategy.DATA)
					.into(imgOpen);

			imgtatil.setVisibility(View.VISIBLE);
			tatilText.setVisibility(View.VISIBLE);
			tatilText.setText(shop.getReopenHours());
			if (shop.getOnHoliday() == 1) {
				tv_tatils.setVisibility(View.VISIBLE);
			} else {
				timeLeftText.setVisibility(View.VISIBLE);
				// For reopen hours "3" the text is from + a coloured "3" + hour + accept_orders,
				// rendered by Html.fromHtml. The value "0" gets the "in some minutes" wording
				// instead.
				if (!shop.getReopenHours().equals("0")) {
					timeLeftText.setText(Html.fromHtml(getString(R.string.from)
							+ "<font color='#FA8E03'>"
							+ shop.getReopenHours() + getString(R.string.hour) + "</font> "
							+ getString(R.string.accept_orders)));
				} else {
					timeLeftText.setText(Html.fromHtml(getString(R.string.from)
							+ getString(R.string.accept_orders_in_some_mins)));
				}
			}

		} else {

			// Open shops hide all three closed-state views. This matters because the panel is
			// reused and a previously shown closed shop may have made them visible.
			Glide.with(ShopsOnMapActivity.this)
					.asGif()
					.load(R.raw.open)
					.diskCacheStrategy(DiskCacheStrategy.DATA)
					.into(imgOpen);

			imgtatil.setVisibility(View.GONE);
			tatilText.setVisibility(View.GONE);
			timeLeftText.setVisibility(View.GONE);
		}

		moreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MessageDialog alert = new MessageDialog(ShopsOnMapActivity.this, "", shop.getDescription());
				alert.setType(MessageDialog.COLOR_ERROR);
				alert.setListener(new ButtonListener() {
					@Override
					public void onButtonClick(int button) {
						// Only button 1 dismisses; other button codes leave the dialog open.
						if (button == 1) {
							alert.dismiss();
						}
					}
				});
				alert.show();
			}
		});
		comments.setText("" + shop.getComments());

		lnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopsOnMapActivity.this, Comments.class);
				intent.putExtra("admins", "admin");
				// The shop id must be a numeric string here, since Integer.parseInt throws on
				// anything else.
				intent.putExtra("id", Integer.parseInt(shop.getShopId()));
				intent.putExtra("onvan", shop.getName());
				startActivity(intent);
			}
		});
		likesText.setText("" + shop.getLikes());
		dislikesText.setText("" + shop.getDislikes());
		lnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLikeDislike(shop.getShopId(), "like");
			}
		});
		lnDisLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLikeDislike(shop.getShopId(), "disLike");
			}
		});
		tv_free_peyk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openShopPage(ShopsOnMapActivity.this, shop.getShopId());
			}
		});
	}

	@Override
	public void onLocationChanged(Location location) {
		if (lastLatitude != location.getLatitude() && lastLongitude != location.getLongitude() && firstLocation) {
			// The shop markers placed before the first fix are placed anew, not stacked on them.
			googleMap.clear();
			addShopMarkers(shopsJson);
			if (currentMarker != null) currentMarker.remove();
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			MarkerOptions options = new MarkerOptions();
			options.position(currentLatLng);
			options.icon(BitmapDescriptorFactory.defaultMarker(300.0F));
			currentMarker = googleMap.addMarker(options);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));
			firstLocation = false;
			if (markerOptions != null)
				googleMap.addMarker(markerOptions);
			userLatitude = location.getLatitude();
			userLongitude = location.getLongitude();
		}
	}

	/**
	 * Checks only the GPS provider. If it is off, it shows a yes/no dialog; the message is
	 * right-aligned and set in the app typeface once the dialog is shown.
	 */
	private void checkGpsEnabled() {
		try {
			LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Check if enabled, if not, ask user to enable it
			if (!enabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.location_is_off_want_to_turn_on));
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
						// GPS is checked again at click time, and the settings screen opens only
						// if it is still off.
						boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
						// Check if enabled and if not send user to the
						// GPS settings
						if (!enabled) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.kheyr), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.show();
				TextView messageText =  alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.RIGHT);
				messageText.setTypeface(typeface);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}



	/**
	 * Created in onConnected and passed to the fused location API for updates.
	 */
	LocationRequest locationRequest;
	/**
	 * Cleared by the first handled fix in onLocationChanged.
	 */
	Boolean firstLocation = true;
	/**
	 * Rebuilt on each onMapReady, connected in onStart and disconnected in onStop.
	 */
	GoogleApiClient apiClient;

	// ثبت لایک/دیسلایک با GET مستقیم
	private void sendLikeDislike(String shopId, String how) {
		if (!AppHelper.getUserId(ShopsOnMapActivity.this).equals("0")) {
			long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

			TextFetchTask likeTask = new TextFetchTask(new TextCallback() {
				@Override
				public void onTextResult(String result) {
					if (result.equals("errordade")) {
						ToastUtil.show(ShopsOnMapActivity.this,
								getString(R.string.problemload));
					} else if (result.contains("#err")) {
						ToastUtil.show(ShopsOnMapActivity.this,
								result.replace("#err", ""));
					}
				}
			}, Boolean.FALSE, ShopsOnMapActivity.this, "");

			likeTask.execute(
					getString(R.string.url) + "/getLikeDislike.php?n=" + nonce +
							"&uid=" + AppHelper.getUserId(ShopsOnMapActivity.this) +
							"&what=" + how + "&id=" + shopId
			);
		} else {
			ToastUtil.show(ShopsOnMapActivity.this, getString(R.string.only_users_can_do_that));
		}
	}

	@Override
	public void onConnected(final Bundle bundle) {
		if (ContextCompat.checkSelfPermission(ShopsOnMapActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(ShopsOnMapActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// May return null when no fix is known; currentLatLng then keeps its earlier value.
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (lastLocation != null) {
			currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
		// Updates are asked for with or without a known fix: with none yet, the first update places the user.
		locationRequest = new LocationRequest();
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setSmallestDisplacement(0.1f);
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

		GoogleMap.OnMyLocationButtonClickListener myLocationListener =
				new GoogleMap.OnMyLocationButtonClickListener() {
					@Override
					public boolean onMyLocationButtonClick() {
						checkGpsEnabled();
						// Returning false keeps the map's default behaviour of moving the camera
						// to the user's position.
						return false;
					}
				};
		googleMap.setOnMyLocationButtonClickListener(myLocationListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initMap();
				} else {
					ToastUtil.show(this, getString(R.string.gps_permission_denied));
				}
				break;
		}
	}

	@Override
	public void onConnectionSuspended(int i) {}

	@Override
	public void onStart() {
		super.onStart();
		// The client that onStop disconnected connects again on return.
		if (apiClient != null) {
			apiClient.connect();
		}
	}

	@Override
	public void onStop() {
		// Location updates are removed before disconnecting, while the client can still act on the
		// request.
		super.onStop();
		if (apiClient != null) {
			removeLocationListener();
			apiClient.disconnect();
		}
	}

	protected synchronized void buildApiClient() {
		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	protected void removeLocationListener() {
		try {
			// Exceptions are printed and not rethrown, so onStop always goes on to disconnect.
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, ShopsOnMapActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View, so it can serve as a layout click handler. It relies on userLatitude still
	 * being exactly 0 until onLocationChanged stores a real fix.
	 */
	public void submitLocation(View view) {
		if (userLatitude == 0) {
			ToastUtil.show(this, getString(R.string.specify_your_location));
		} else {
			loadNearbyShops();
		}
	}

	/**
	 * POSTs the stored user position as a form-encoded body, e.g. lat=35.7&lon=51.4, to the same
	 * shops endpoint used by loadShops. The JSON reply is handled in order: an "err" longer than
	 * five characters opens a dialog; an empty "id" gives a no-store toast; any other id opens
	 * that shop's page. A reply that is not JSON is only printed.
	 */
	private void loadNearbyShops() {
		long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

		String encoded = new Uri.Builder()
				.appendQueryParameter("lat", String.valueOf(userLatitude))
				.appendQueryParameter("lon", String.valueOf(userLongitude))
				.build()
				.getEncodedQuery();

		PostDataTask nearbyTask = new PostDataTask(new TextCallback() {
			@Override
			public void onTextResult(String result) {
				if (result.equals("errordade")) {
					ToastUtil.show(getApplicationContext(),
							getString(R.string.problemload));
				} else {
					try {
						JSONObject reply = new JSONObject(result);
						String id = reply.optString("id");
						String err = reply.optString("err");
						// Short err values, including the empty string optString returns for a
						// missing key, do not count as errors.
						boolean isErr = err.length() > 5;

						if (isErr) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ShopsOnMapActivity.this);
							builder.setMessage(err);
							builder.setPositiveButton(getString(R.string.accept),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									});
							AlertDialog alert = builder.show();
							TextView messageView = alert.findViewById(android.R.id.message);
							messageView.setGravity(Gravity.RIGHT);
							messageView.setTypeface(typeface);
							Button positiveButton = alert.findViewById(android.R.id.button1);
							positiveButton.setTypeface(typeface);
							Button negativeButton = alert.findViewById(android.R.id.button2);
							negativeButton.setTypeface(typeface);
						} else if (id.length() <= 0) {
							ToastUtil.show(ShopsOnMapActivity.this,
									getString(R.string.no_store_nearby));
						} else {
							AppHelper.openShopPage(ShopsOnMapActivity.this, id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, Boolean.TRUE, this, "", encoded);

		nearbyTask.execute(getString(R.string.url) + "/sellers/getShops.php?n=" + nonce);
	}
}
