/*
 * Runs the main book-store screen, a web view inside a three-pane horizontal scroller (left
 * submenu, store view, right menu) with a top row of store channels and a bottom tab bar. onCreate
 * reads stored account settings and dimensions, builds the page downloader and registration
 * helper, then initViews inflates the store view, creates the UI Handler and loads the first child
 * URL of the selected store channel. Network results arrive through interfaceNotify and
 * ProcessNotify. These either post codes to that Handler or, through sendDelayedMessage, to
 * dispatchListener, which shows or hides the loading and network-state layers. selectedStoreIndex
 * and selectedTabIndex are shared by updateLeftMenu, selectStoreChannel and onChannelSelected to
 * decide which child channel URL is loaded.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.business.bi.BookPage;
import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.PageDownloadHelper;
import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuRechargeActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.widget.GuGuTitleView.OnTitleViewClickListener;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.pay.SuccessPayCallBacker;
import com.iflytek.pay.XYPay;
import com.iflytek.pushclient.PushManager;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.BookStoreChannel;
import unnamed.CommonProcessDelegate;
import unnamed.DimenConfig;
import unnamed.SlideTabAdapter;
import unnamed.StoreTopTabAdapter;

public class ObveLiaMainActivity extends GuGuBaseActivity implements CommonProcessDelegate, ServerInterfaceDelegate, OnTitleViewClickListener
{

	/**
	 * Set in initViews and used as the context for startLoginDownload, startAuthActivity and the
	 * update dialog, so it points at the most recently created instance.
	 */
	public static ObveLiaMainActivity currentActivity = null;
	/**
	 * Assigned at the end of onCreate, only after initViews has finished building the views.
	 */
	public static ObveLiaMainActivity mainActivity = null;
	/**
	 * Registered with the pay singleton in initViews; the success callback relays through handler,
	 * so it depends on handler already having been created by initViews.
	 */
	SuccessPayCallBacker payCallbacker = new SuccessPayCallBacker(TAG)
	{
		@Override
		public void onSuccess(String orderIdentify)
		{
			handler.sendEmptyMessage(MSG_WHAT_FOR_RECHARGE_SUCCESS);
		}
	};
	public static Context appContext = null;
	public static ObveLiaCommonProcess commonProcess = null;
	PageDownloadHelper pageDownloadHelper;
	private PageDownloadHelper.PageDownloadDelegate pageDownloadDelegate;
	Handler handler;
	/**
	 * Static list of store channels; the entry at selectedStoreIndex supplies the left-menu
	 * children, and each child's URL is what the web view loads.
	 */
	public static ArrayList<BookStoreChannel> storeChannels = null;
	/**
	 * Rebuilt by initTabChannels to hold one entry, the store tab whose URL is the marker
	 * "channel_of_store".
	 */
	public ArrayList<BookStoreChannel> tabChannels = null;
	private SEEBHorizontalScrollView horizontalScrollView;
	private HorizontalSlideTabOfStoreTop storeTopTab;
	private StoreTopTabAdapter storeTopAdapter;
	public static ServerInterface serverInterface;
	/**
	 * Set true by refreshChannels just before a login request. It is cleared when that request is
	 * not started or when ProcessNotify runs.
	 */
	public static boolean isRequesting = false;
	String currentUrl;
	RegHelper regHelper;
	private RegHelper.RegDelegate regDelegate;
	/**
	 * Copied from Logging.isEnabled() at the start of onCreate, before any delegate that checks it
	 * is built.
	 */
	boolean loggingEnabled = false;
	/**
	 * True from the page download started in initViews until the download delegate reports
	 * completion; the registration callback refreshes only while this is false.
	 */
	boolean pageDownloading = false;
	/**
	 * When true and no page download is running, the registration callback refreshes the web view.
	 */
	boolean loadPending = false;
	// tab相关属性
	int initialIndex = 0;
	/**
	 * Height in pixels for the title bar and for each left-menu button, taken from DimenConfig in
	 * onCreate before initViews uses it.
	 */
	int buttonHeight = 0;
	/**
	 * Also zeroed in initViews when SystemInfo.storeSwitch is 0, after the go-back views have been
	 * sized with the original value.
	 */
	int tabBarHeight = 0;
	int storeTopHeight = 0;
	int leftMenuWidth = 0;
	/**
	 * Fixed at 0 in onCreate, so the right pane of the scroller has no width.
	 */
	int rightMenuWidth = 0;
	private LeftMenuScrollView leftMenuScrollView = null;
	private RightMenuScrollView rightMenuScrollView = null;
	private View storeView = null;
	/**
	 * Index into the children of the selected store channel; selectStoreChannel resets it to 0 and
	 * a left-menu click sets it.
	 */
	int selectedTabIndex = 0;
	/**
	 * Index into storeChannels; both initViews and onCreate start it at 0.
	 */
	int selectedStoreIndex = 0;
	/**
	 * True when the selected channel has at most one child. It hides the left menu and title
	 * button 1, and it is passed inverted to the web view as its left-menu flag.
	 */
	private boolean noSubChannels = true;
	/**
	 * URL of the last tab passed to onChannelSelected, usually one of the marker strings; onResume
	 * uses it to decide which page to report.
	 */
	private String currentChannelUrl;
	GuGuTitleView titleView = null;
	private GoBackFromMenuView topGoBackView = null;
	private GoBackFromMenuView bottomGoBackView = null;
	/**
	 * Guards addGoBackViews and removeGoBackViews so each view is added or removed at most once.
	 */
	private boolean goBackViewsAdded = false;
	private FrameLayout topContainer = null;
	private FrameLayout bottomContainer = null;
	static final String TAG = ObveLiaMainActivity.class.getSimpleName();
	SlideTabAdapter tabAdapter = null;
	public HorizontalSlideTab tabBar = null;
	private float textSize = 0.0f;

	/**
	 * Cancels any request still running on the common process's interface, then downloads the
	 * login plugin page into the page cache with request id 118. interfaceNotify handles that id
	 * by starting the login activity. Does nothing while commonProcess is null, and any exception
	 * is printed and swallowed.
	 */
	public static void startLoginDownload()
	{
		if (commonProcess != null)
		{
			ServerInterface processInterface = commonProcess.getServerInterface();
			if (processInterface != null)
			{
				processInterface.cancelRequest();
			}

			try
			{
				InterfaceRequest.pluginDownloadFile(serverInterface, currentActivity, 118, VersionInfo.PLUGIN_LOGIN_URL,
				        null, ConstantConfigs.pageCachePath, ".cache", true, false, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scrolls the web view to leftMenuWidth so the store pane rather than the left menu is in
	 * view, then sets the URL. It refreshes only when a network is connected. With no network or
	 * an empty URL it posts MSG_WHAT_FOR_FAILTURE, which hides the loading layers.
	 */
	private void loadChannelUrl(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			webView.setCurrent_scrollView_offset(leftMenuWidth);
			webView.scrollIt(leftMenuWidth, false);
			webView.setCurrPageUrl(url);
			Logging.i(TAG, "url=" + url);
			if (!IflyHelper.isConnectNetwork(context))
			{
				sendDelayedMessage(MSG_WHAT_FOR_FAILTURE);
			}
			else
			{
				webView.Refresh(true, true);
			}
		}
		else
		{
			sendDelayedMessage(MSG_WHAT_FOR_FAILTURE);
		}
	}

	/**
	 * Routes the code through Dispatch to the UI thread after 10 ms and delivers it to
	 * dispatchListener, not to handler. There only the network-state, success and failure codes
	 * have an effect.
	 */
	final void sendDelayedMessage(int what)
	{
		Message msg = new Message();
		msg.what = what;
		Dispatch.getInstance().sendMessageDelayedUiThread(msg, 10L, TAG, dispatchListener);
	}

	private void startBackgroundTask()
	{
		Thread t = new Thread()
		{
			public void run()
			{
			}
		};

		t.start();
	}

	private void initRegHelper()
	{
		// The delegate ignores state, error and data; any completion counts as success.
		regDelegate = new RegHelper.RegDelegate(){

			@Override
            public void notify(int state, int error, byte[] data)
            {
				if (loggingEnabled)
				{
					Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(),
					        "EVENT_MAIN_REQ_REG 完成 t="
					                + EventLog.getInstance().getEventDuration("EVENT_MAIN_REQ_REG"));
				}

				try
                {
	                // Skips the refresh while the initial page download is still running, so the
	                // page is not loaded twice.
	                if (pageDownloading == false && pageDownloadHelper != null)
	                {
		                if (loadPending == true)
		                {
		                	webView.Refresh(false, true);
		                }
	                }

	                // Hides the loading layer, then asks handler to fill the tab bar through
	                // MSG_WHAT_FOR_CHANNEL. handler must exist by the time this callback fires.
	                sendDelayedMessage(MSG_WHAT_FOR_SUCCESS);
	                Message msg = handler.obtainMessage();
	                msg.what = MSG_WHAT_FOR_CHANNEL;
	                handler.sendMessage(msg);

                }
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	
        };
        
        this.regHelper = new RegHelper(this, regDelegate);
	}

	private void initPageDownloader()
	{
		// The integer callback marks the initial page download finished so the registration
		// callback may refresh; the string callback ignores its data.
		pageDownloadDelegate = new PageDownloadHelper.PageDownloadDelegate()
		{
			public void notify(int notifyType)
			{
				if (loggingEnabled)
				{
					Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(),
					        "EVENT_MAIN_PAGE_DOWNLOAD 完成 t="
					                + EventLog.getInstance().getEventDuration("EVENT_MAIN_PAGE_DOWNLOAD"));
				}

				pageDownloading = false;
			}

			@Override
			public void notify(String data)
			{
			}
		};

		this.pageDownloadHelper = new PageDownloadHelper(this, pageDownloadDelegate);
	}

	/**
	 * Order matters. initTabChannels runs before the tab adapter is built, handler is created
	 * before anything posts to it, and the left and right menus are inflated before
	 * updateScrollViews hands them to the scroller. pageDownloadHelper must already exist because
	 * the authenticated path calls request on it.
	 */
	private void initViews()
	{
		setContentView(R.layout.obvelia_activity_main);
		overridePendingTransition(R.anim.no_anim, R.anim.out_zoom);
		// 注册计费结果回调
		XYPay.getInstance().setPayCallbacker(payCallbacker);

		this.selectedTabIndex = 0;
		// Assigns the static field through this, so every instance overwrites the same application
		// context.
		this.appContext = getApplicationContext();
		this.currentActivity = this;

		initTabChannels();

		// 书城view承载CustomWebView，tab para等
		LayoutInflater inflater = LayoutInflater.from(this);
		this.storeView = inflater.inflate(R.layout.book_store_main, null);
		this.tabBar = (HorizontalSlideTab) storeView.findViewById(R.id.HorizontalSlideTab1);
		this.tabBar.setMainActivity(this);
		storeTopTab = (HorizontalSlideTabOfStoreTop) this.storeView.findViewById(R.id.store_top);
		this.webView = (CustomWebView) storeView.findViewById(R.id.custom_webview);
		networkStateLayer = (LinearLayout) storeView.findViewById(R.id.network_state_fade_layer);
		// Tapping the network-state layer retries only when a network is connected. It
		// re-authenticates if RegHelper.ck() returns false, shows the loading layer and refreshes
		// the web view.
		networkStateLayer.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v)
            {
				if (IflyHelper.isConnectNetwork(context))
				{
					if (!RegHelper.ck())
					{
						commonProcess.authenticate(false);
					}
					
					sendDelayedMessage(MSG_WHAT_FOR_NETWORK_STATE);
					webView.Refresh(false, false);
				}
            }});

		webView.setWebViewHandler(pageLoadStateHandler);
		
		//提供用于网络连接失败的回调接口
		webView.setNetStateListener(new INetStateListener(){
			@Override
			public void notifyNetStateCallback(NetState state)
			{
			}});
		
		titleView = (GuGuTitleView)storeView.findViewById(R.id.titleView);
		
		if (titleView != null)
		{
			titleView.setOnTitleViewClickListener(this);
			titleView.setButtonVisible(1, false);
		}

		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams rlLayout = (RelativeLayout.LayoutParams)rl.getLayoutParams();
		// The title bar height is forced to buttonHeight; the tab bar and store top row below get
		// the plugin width and their DimenConfig heights.
		rlLayout.height = buttonHeight;

		// Get the layout params references
		ViewGroup.LayoutParams thisLayout = tabBar.getLayoutParams();
		// Change the height
		thisLayout.width = ConstantConfigs.nPluginWidth;
		thisLayout.height = tabBarHeight;
		// update the layout what ever it is
		tabBar.setLayoutParams(thisLayout);

		ViewGroup.LayoutParams storeLayout = storeTopTab.getLayoutParams();
		// Change the height
		storeLayout.width = ConstantConfigs.nPluginWidth;
		storeLayout.height = this.storeTopHeight;
		// update the layout what ever it is
		storeTopTab.setLayoutParams(storeLayout);

		BookStoreChannel currentChannel = null;
		// 初始化显示的是商店界面
		String title = getString(R.string.main_activity_book_store);
		String url = null;
		// 通过顶部导航获取到二级页面头部菜单和通过顶部导航第一个子页面获取url
		if (storeChannels != null && storeChannels.size() > selectedStoreIndex)
		{
			currentChannel = storeChannels.get(selectedStoreIndex);
			if (currentChannel != null)
			{
				if (currentChannel.getChildCount() > this.selectedTabIndex)
				{
					BookStoreChannel tempChannel = currentChannel.getChild(selectedTabIndex);
					if (tempChannel != null)
					{
						url = tempChannel.getUrl();
						SystemInfo.currentCid = extractCid(tempChannel.getUrl());
					}
				}
			}
		}

		this.horizontalScrollView = (SEEBHorizontalScrollView)findViewById(R.id.myScrollView);
		// Created on the UI thread during onCreate, so every case runs there; callers on other
		// threads must post to it rather than touch views.
		handler = new Handler()
		{
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// 处理通过loadUrl()加载url,没有其它作用
				case ObveLiaMainActivity.MSG_WHAT_FOR_DOWNLOADFILE:
					String sUrl = (String)msg.obj;
					webView.loadUrl(sUrl);
					break;
				case MSG_WHAT_FOR_CHANNEL:
				{
					Logging.d(TAG, "PluginDownloadFile after MSG_WHAT_FOR_CHANNEL ");

					// Acts only while the tab adapter is still empty. It fills the bar, then
					// downloads the first store channel's own URL with request id 0. tabAdapter is
					// non-null because initTabChannels always adds one channel and initViews
					// builds the adapter from it.
					if (tabAdapter.getCount() == 0)
					{
						tabAdapter.setChannels(tabChannels);
						tabBar.setAdapter(tabAdapter);
						tabBar.requestLayout();
						tabBar.invalidate();

						BookStoreChannel bookStoreChannel = storeChannels != null && storeChannels.size() > 0 ? storeChannels.get(0)
						        : null;
						if (bookStoreChannel != null)
						{
							String url = bookStoreChannel.getUrl();
							if (url != null)
							{
								webView.setCurrPageUrl(url);
								try
								{
									InterfaceRequest.pluginDownloadFile(serverInterface, currentActivity, 0, url, null,
									        ConstantConfigs.pageCachePath, ".cache", false, true, true);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						}
					}
					break;
				}

				case MSG_WHAT_FOR_SHOW_MINE:
					Logging.d(TAG, "to  changeWebviewUrl MSG_WHAT_FOR_SHOW_MINE");
					// msg.obj must be the channel URL String; it goes through loadChannelUrl, so
					// an empty value just hides the loading layer.
					String tempChannelUrl = (String)msg.obj;
					loadChannelUrl(tempChannelUrl);
					break;

				case MSG_WHAT_FOR_CHECK_UPDATE:
				{
					try
					{
						// With update info present, the dialog's positive button opens the browser
						// at the update URL, clears the info, finishes the activity and ends the
						// process.
						if (SystemInfo.updateInfo != null)
						{
							final AlertDialog dialog = new AlertDialog(currentActivity);

							dialog.setPositiveButton("更新", new View.OnClickListener()
							{
								public void onClick(View v)
								{
									SystemInfo.startBrowser(currentActivity, SystemInfo.updateInfo.updateUrl);
									SystemInfo.updateInfo = null;
									finish();
									System.exit(0);
									dialog.dismiss();
								}
							});

							String message = SystemInfo.updateInfo.updateMessage;
							// When updateMessage is null and the update is forced, the dialog text
							// starts with a fixed notice; a non-forced update keeps the null
							// message.
							if (message == null)
							{
								if (!SystemInfo.updateInfo.forceUpdate)
								{
									message = SystemInfo.updateInfo.updateMessage;
								}
								else
								{
									message = "发现新版本，需要升级后才能继续使用!" + SystemInfo.updateInfo.updateMessage;
								}
							}

							// A Cancel button, which clears the update info, is added only for
							// non-forced updates.
							if (!SystemInfo.updateInfo.forceUpdate)
							{
								dialog.setNegativeButton("取消", new View.OnClickListener()
								{
									public void onClick(View v)
									{
										dialog.dismiss();
										SystemInfo.updateInfo = null;
									}
								});
							}

							dialog.setMessage(message);
							dialog.show();
						}
						else
						{
							Toast.makeText(currentActivity, "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					break;
				}
				case ObveLiaMainActivity.MSG_WHAT_FOR_RECHARGE_SUCCESS:
					Toast.makeText(context, "充值成功", Toast.LENGTH_LONG).show();
					break;
				case ObveLiaMainActivity.MSG_WHAT_FOR_FEEDBACK_TOAST:
					Toast.makeText(context, "反馈成功", Toast.LENGTH_LONG).show();
					break;
				case MSG_WHAT_FOR_STORE_SELECTED:
				{
					// Reloads the currently selected store channel from its first child;
					// ProcessNotify posts this after a type 101 notification.
					selectStoreChannel(selectedStoreIndex);
					break;
				}

				default:
					break;
				}
			}

		};

		// Replaces the static interface each time initViews runs; startLoginDownload and the
		// channel download use whichever instance is current.
		serverInterface = new ServerInterface(this, this);

		this.topContainer = (FrameLayout)storeView.findViewById(R.id.FrameLayoutStoreMain);
		this.bottomContainer = (FrameLayout)storeView.findViewById(R.id.FrameLayoutBottom);

		// The top go-back view covers the plugin height minus the tab bar and title heights. For
		// example, a height of 800 with bar 100 and title 80 leaves 620. The bottom one is exactly
		// the tab bar height.
		if (this.topContainer != null)
		{
			topGoBackView = new GoBackFromMenuView(this, ConstantConfigs.nPluginWidth, ConstantConfigs.nPluginHeight
			        - tabBarHeight - buttonHeight);
		}
		if (this.bottomContainer != null)
		{
			bottomGoBackView = new GoBackFromMenuView(this, ConstantConfigs.nPluginWidth, tabBarHeight);
		}
		commonProcess = new ObveLiaCommonProcess(this, this);
		tabBarHeight = SystemInfo.storeSwitch == 0 ? 0 : tabBarHeight;
		
		this.webView.setLeft_menu_width(leftMenuWidth);
		this.webView.setRight_menu_width(rightMenuWidth);
		if (this.webView != null)
		{
			this.webView.setCurrent_scrollView_offset(leftMenuWidth);
			this.webView.setLeftMenuSholdVisibile(!noSubChannels);
			this.webView.initCustomData(this);
			// Only an authenticated session with a resolved URL starts the cached page download;
			// pageDownloading then stays true until the download delegate clears it.
			if (SystemInfo.isAuthenticated && url != null)
			{
				currentUrl = url;
				webView.setCurrPageUrl(currentUrl);
				Logging.i(TAG, currentUrl);
				
				if (loggingEnabled)
				{
					EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
				}
				// Shows the loading and network-state layers through dispatchListener, in both
				// branches.
				sendDelayedMessage(MSG_WHAT_FOR_NETWORK_STATE);
				pageDownloadHelper.request(currentUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
				pageDownloading = true;
				
			}	
			else
			{
				sendDelayedMessage(MSG_WHAT_FOR_NETWORK_STATE);
			}
		}

		if (tabChannels != null && tabChannels.size() > 0)
		{
			tabAdapter = new SlideTabAdapter(tabChannels, this, tabBar);
			
			// Both branches select the first tab, the store tab, by name before the adapter is
			// attached.
			if ((SystemInfo.pluginPackageID == null) && SystemInfo.isAuthenticated && storeChannels != null
			        && storeChannels.size() > 0)
			{
				if (storeChannels != null && storeChannels.size() > 0)
				{
					tabAdapter.selectByName(tabChannels.get(0).getName());
				}
			}
			else
			{
				tabAdapter.selectByName(tabChannels.get(0).getName());
			}

			tabBar.setAdapter(tabAdapter);
		}

		if (storeChannels != null && storeChannels.size() > 0)
		{
			// Selects the first store channel by default; with no store channels the top row is
			// hidden instead.
			storeTopAdapter = new StoreTopTabAdapter(storeChannels, this, storeTopTab);
			storeTopAdapter.selectByName(storeChannels.get(0).getName());// 默认选中第一个
			storeTopTab.setTabCount(storeChannels.size());
			storeTopTab.setAdapter(storeTopAdapter);
		}
		else
		{
			storeTopTab.setVisibility(View.GONE);
		}

		// 左菜单
		leftMenuScrollView = (LeftMenuScrollView)inflater.inflate(R.layout.book_store_left_menu, null);
		// 右菜单
		rightMenuScrollView = (RightMenuScrollView)inflater.inflate(R.layout.book_store_right_menu, null);
		// currentChannel may be null here; updateLeftMenu then sets noSubChannels and the title
		// but leaves the menu items untouched.
		updateLeftMenu(title, currentChannel);
		updateScrollViews();

		// A store switch of 0 hides the bottom frame, the tab bar and the store top row together.
		if (SystemInfo.storeSwitch == 0)
		{
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.FrameLayoutBottom);
			if (frameLayout != null)
			{
				frameLayout.setVisibility(View.GONE);
			}
			tabBar.setVisibility(View.GONE);
			storeTopTab.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the shared static helpers before the base class tears down the activity.
		if (commonProcess != null)
		{
			commonProcess.release();
		}

		if (serverInterface != null)
		{
			serverInterface.destroy();
		}

		super.onDestroy();
	}


	/**
	 * Any non-zero error hides the loading layer and stops. Otherwise it fills the tab bar when
	 * the adapter exists, or posts MSG_WHAT_FOR_LOGIN. isRequesting is cleared first so
	 * refreshChannels may request again.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess plgCommProc, int type, int error)
	{
		ObveLiaMainActivity.isRequesting = false;
		if (error != 0)
		{
			sendDelayedMessage(MSG_WHAT_FOR_FAILTURE);
			return;
		}
		
		if (tabAdapter != null)
		{
			Message msg = handler.obtainMessage();
			msg.what = ObveLiaMainActivity.MSG_WHAT_FOR_CHANNEL;
			handler.sendMessage(msg);
		}
		else
		{
			Message msg = handler.obtainMessage();
			msg.what = ObveLiaMainActivity.MSG_WHAT_FOR_LOGIN;
			handler.sendMessage(msg);
		}

		// Type 101 also posts MSG_WHAT_FOR_STORE_SELECTED, so the store channel is reloaded from
		// its first child.
		if (type == 101)
		{
			if (loggingEnabled)
			{
				Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(),
				        "EVENT_MAIN_REQ_REG 耗时 t="
				                + EventLog.getInstance().getEventDuration("EVENT_MAIN_REQ_REG"));
			}

			sendDelayedMessage(MSG_WHAT_FOR_STOP_LOADING);
			Message msg = handler.obtainMessage();
			msg.what = ObveLiaMainActivity.MSG_WHAT_FOR_STORE_SELECTED;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Branches on the marker URL of the tapped tab, and item.getUrl() must be non-null. The
	 * bookshelf marker clears the cid and sets web view cookies on a background thread. The store
	 * marker restores the store top row, left menu and cid for the current submenu child. Any
	 * other URL only reports the search page. The return value is always 1.
	 */
	public int onChannelSelected(BookStoreChannel item)
	{
		webView.setVisibility(View.VISIBLE);
		if (item != null)
		{
			this.currentChannelUrl = item.getUrl();
			String title = item.getName();
			if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf"))
			{
				BookPageHelper.onClick("PAGE_BOOK_SHELF");
				// 书架
				SystemInfo.currentCid = "";
				updateLeftMenu(title, item);

				this.webView.setLeftMenuSholdVisibile(!noSubChannels);

				ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(layoutParams);

				Thread t = new Thread(new Runnable(){
					@Override
                    public void run()
                    {
						PageDownloadHelper.CookieManager cookieManager = pageDownloadHelper.new CookieManager();
			        	pageDownloadHelper.setCookieInWebView(cookieManager, 1);
                    }});
				
				t.start();
			}
			else if(currentChannelUrl.equalsIgnoreCase("channel_of_store"))
			{
				if (storeChannels != null && storeChannels.size() > selectedStoreIndex)
				{
					// The store row height is read again from DimenConfig before the row is shown.
					storeTopHeight = (int)DimenConfig.current.storeTopHeight;
					storeTopTab.setVisibility(View.VISIBLE);
					storeTopTab.setTabCount(storeChannels.size());
					BookStoreChannel currentChannel = storeChannels.get(selectedStoreIndex);
					title = getString(R.string.main_activity_book_store);
					if (currentChannel != null && currentChannel.getChildCount() > this.selectedTabIndex)
					{
						BookStoreChannel tempChannel = currentChannel.getChild(selectedTabIndex);
						if (tempChannel != null)
						{
							SystemInfo.currentCid = extractCid(tempChannel.getUrl());
						}
					}
					
					// The store adapter is built lazily here when initViews had no channels to
					// build it from.
					if (storeTopAdapter == null)
					{
						storeTopAdapter = new StoreTopTabAdapter(storeChannels, this, storeTopTab);
						storeTopAdapter.selectByName(storeChannels.get(0).getName());// 默认选中第一个
						storeTopTab.setAdapter(storeTopAdapter);
					}
					// The left menu is rebuilt from the selected store channel rather than from
					// the tapped tab.
					item = currentChannel;
				}
				
				try
				{
					// Reports the page id mapped from the store channel's name; a null list or an
					// out-of-range index is printed and ignored.
					BookPageHelper.onClick(BookPageHelper.ids.get(storeChannels.get(selectedStoreIndex).getName()));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				updateLeftMenu(title, item);
				this.webView.setLeftMenuSholdVisibile(!noSubChannels);
				ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(layoutParams);
				
				// Loads the store channel only if the web view has no URL yet and a network is
				// connected, so returning to the store tab keeps the current page.
				if (webView.getUrl() == null && IflyHelper.isConnectNetwork(context))
				{
					selectStoreChannel(selectedStoreIndex);
				}

				if (!RegHelper.ck() && IflyHelper.isConnectNetwork(context))
				{
					commonProcess.authenticate(false);
				}

			}
			else
			{
				BookPageHelper.onClick("PAGE_BOOK_SEARCH");
			}
		}

		return 1;
	}

	/**
	 * Returns the value after the first "cid=" up to the next "&". For "list?a=1&cid=42&p=2",
	 * fromCid is "cid=42&p=2", equalIndex is 3 and andIndex is 6, giving "42". For "list?cid=7" it
	 * reads to the end and gives "7". A null or empty URL, a missing "cid=", or "cid=" at index 0
	 * gives "".
	 */
	public String extractCid(String url)
	{
		String cid = "";
		if (url != null && url.length() > 0)
		{
			int cidIndex = url.indexOf("cid=");
			if (cidIndex > 0)
			{
				String fromCid = url.substring(cidIndex);
				int andIndex = fromCid.indexOf("&");
				int equalIndex = fromCid.indexOf("=");
				if (andIndex > 0)
				{
					cid = fromCid.substring(equalIndex + 1, andIndex);
				}
				else
				{
					cid = fromCid.substring(equalIndex + 1, fromCid.length());
				}
			}
		}
		return cid;

	}

	/**
	 * Discards any previous list and leaves exactly one tab, the store, so the tab bar always has
	 * one entry.
	 */
	public void initTabChannels()
	{
		if (tabChannels != null)
		{
			tabChannels.clear();
			tabChannels = null;
		}
		tabChannels = new ArrayList<BookStoreChannel>();

		BookStoreChannel bookTmp = new BookStoreChannel();
		bookTmp.setName("书城");
		bookTmp.setUrl("channel_of_store");
		tabChannels.add(bookTmp);
	}

	/**
	 * Assumes four tabs are visible at once. With 4 or fewer tabs both arrows show the position
	 * drawable. With 7 tabs: offset 0 shows only the right arrow; offset 2 shows both, since 2+3=5
	 * < 6; offset 3 shows only the left arrow, since 6 < 6 fails and 3 >= 2.
	 */
	public void updateArrows(int offset)
	{
		if (tabChannels != null && tabChannels.size() > 0)
		{
			int tabsCount = tabChannels.size();
			Resources res = getResources();
			Drawable leftNormalDrawable = res.getDrawable(R.drawable.left_arrow);
			Drawable rightNormalDrawable = res.getDrawable(R.drawable.right_arrow);
			Drawable positionDrawable = res.getDrawable(R.drawable.arrow_position);
			ImageView leftView = (ImageView)storeView.findViewById(R.id.leftArrow);
			ImageView rightView = (ImageView)storeView.findViewById(R.id.rightArrow);
			if (tabsCount <= 4)
			{
				leftView.setBackgroundDrawable(positionDrawable);
				rightView.setBackgroundDrawable(positionDrawable);
			}
			else if (offset <= 0)
			{
				leftView.setBackgroundDrawable(positionDrawable);
				rightView.setBackgroundDrawable(rightNormalDrawable);
			}
			else if (offset > 0 && ((offset + 4) - 1) < (tabsCount - 1))
			{
				leftView.setBackgroundDrawable(leftNormalDrawable);
				rightView.setBackgroundDrawable(rightNormalDrawable);
			}
			else if (offset >= (tabsCount - 4 - 1))
			{
				leftView.setBackgroundDrawable(leftNormalDrawable);
				rightView.setBackgroundDrawable(positionDrawable);
			}
		}
		else
		{
			ImageView leftView = (ImageView)storeView.findViewById(R.id.leftArrow);
			ImageView rightView = (ImageView)storeView.findViewById(R.id.rightArrow);
			leftView.setBackgroundColor(Color.TRANSPARENT);
			rightView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Sets noSubChannels and the title, then rebuilds the left menu with one button per child when
	 * the channel has more than one child. With one child or none, length is 0 and the menu is
	 * emptied. A null channel leaves the existing menu items in place.
	 */
	private void updateLeftMenu(final String title, BookStoreChannel select)
	{
		if (select != null && select.getChildCount() > this.selectedTabIndex)
		{
		}

		// 只有一个子频道时不显示左菜单
		int length;
		if (select != null && select.getChildCount() > 1)
		{
			noSubChannels = false;
			length = select.getChildCount();
		}
		else
		{
			noSubChannels = true;
			length = 0;
		}

		if (titleView != null)
		{
			titleView.setTitle(title, 0, 0, false);
			titleView.setButtonVisible(1, !noSubChannels);
		}

		if (select != null)
		{

			Resources res = getResources();
			LayoutInflater inflater = LayoutInflater.from(this);
			// Shared by every button's listeners so a click or touch can restyle all menu items.
			final View[] views = new View[length];
			final Drawable drawable = res.getDrawable(R.drawable.left_menu_item_normal);
			final Drawable drawable_selected = res.getDrawable(R.drawable.left_menu_item_selected);

			for (int i = 0; i < length; i++)
			{
				View menuItem = inflater.inflate(R.layout.left_menu_item, null);

				Button button = (Button)menuItem.findViewById(R.id.item_title_button);
				button.setHeight(buttonHeight);
				BookStoreChannel channel = select.getChild(i);
				final String defaultName = channel.getName();
				final String tempChannelUrl = channel.getUrl();
				button.setText(defaultName);
				button.setTextSize(textSize);
				
				// Only the item at selectedTabIndex starts highlighted; the others keep the
				// layout's default background.
				if (selectedTabIndex == i)
				{
					button.setBackgroundDrawable(drawable_selected);
				}

				views[i] = menuItem;
				// Captures the loop index so each click listener knows which child it belongs to.
				final int tmpIndex = i;
				
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// Re-clicking the selected item does nothing. Otherwise every button is
						// reset to normal, the new one is highlighted, the cid is taken from the
						// child URL and the URL is loaded.
						if (selectedTabIndex != tmpIndex)
						{
							selectedTabIndex = tmpIndex;
							for(int i = 0; i < views.length; i++)
							{
								Button temp = (Button)(views[i].findViewById(R.id.item_title_button));
								temp.setBackgroundDrawable(drawable);
								if (selectedTabIndex == i)
								{
									temp.setBackgroundDrawable(drawable_selected);
								}
							}
							
							if (titleView != null)
							{
								titleView.setTitle(title, 0, 0, false);
							}
							
							SystemInfo.currentCid = extractCid(tempChannelUrl);
							Logging.d(TAG, "button.setOnClickListener changeWebviewUrl(tempChannelUrl) ");
							loadChannelUrl(tempChannelUrl);
						}
					}
				});
				
				button.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
						Button currentButton = (Button)v;
						// selectedTabIndex must be a valid index into views; it is the item whose
						// highlight is moved during the press preview.
						Button oldButton = (Button)(views[selectedTabIndex].findViewById(R.id.item_title_button));
						if (ev.getAction() == MotionEvent.ACTION_DOWN)
						{
							// A press moves the highlight to the touched button and a cancelled
							// gesture moves it back; a completed click is left to the click
							// listener.
							oldButton.setBackgroundDrawable(drawable);
							currentButton.setBackgroundDrawable(drawable_selected);
						}
						else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
						{
							oldButton.setBackgroundDrawable(drawable_selected);
							currentButton.setBackgroundDrawable(drawable);
						}
						// Returning false lets the event continue to the click listener, which
						// commits the selection.
						return false;
					}});
			}
			
			
			((ViewGroup)leftMenuScrollView.getChildAt(0)).removeAllViews();
			leftMenuScrollView.setMenuItems(views, leftMenuWidth, buttonHeight);
		}

	}

	/**
	 * Places left menu, store view and right menu in that order in the scroller, using
	 * leftMenuWidth as the starting offset so the store pane is in view.
	 */
	private void updateScrollViews()
	{
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.setLeftMenuSholdVisibile(!noSubChannels);
		View[] views = {this.leftMenuScrollView, this.storeView, this.rightMenuScrollView};
		horizontalScrollView.setChildViews(views, leftMenuWidth, rightMenuWidth);
	}

	private ServerInterface startImageInterface = null;

	/**
	 * Reads saved account fields into SystemInfo, where a read failure is printed and the rest
	 * skipped. It loads the DimenConfig sizes, then creates the downloader and registration helper
	 * before initViews, which uses them. A pending start image is fetched once, and a cached login
	 * reward page opens a detail view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		loggingEnabled = Logging.isEnabled();
		if (loggingEnabled)
		{
			EventLog.getInstance().onEventBegin("EVENT_MAIN_VIEW");
			EventLog.getInstance().onEventBegin("EVENT_MAIN_ONCRATE");
		}
		
		PushManager.startWork(getApplicationContext());
		
		IflySetting iflySetting = IflySetting.getInstance();
		try
		{
			SystemInfo.pluginUserlID = iflySetting.getString("pluginUserlID");
			SystemInfo.userAccount = iflySetting.getString("userAccount");
			SystemInfo.pluginToken = iflySetting.getString("pluginToken");
			SystemInfo.loginType = iflySetting.getSetting("loginType", 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		this.selectedStoreIndex = 0;
		// Clears any pending request URL so a later request id 900 completion does not apply a
		// stale URL.
		ServerInterface.currRequestUrl = null;
		ServerInterface.setContextUrlInfo(this, null, true);
		this.buttonHeight = (int)DimenConfig.current.buttonHeight;
		this.tabBarHeight = (int)DimenConfig.current.tabBarHeight;
		this.storeTopHeight = (int)DimenConfig.current.storeTopHeight;
		this.leftMenuWidth = (int)DimenConfig.current.leftMenuWidth;
		this.rightMenuWidth = 0;
		this.textSize = DimenConfig.current.textSize;
		
		initPageDownloader();
		initRegHelper();
		initViews();

		mainActivity = this;
		if (SystemInfo.startImageUrl != null)
		{
			// Deletes any older start image first, so the new download with request id 137 writes
			// a fresh file.
			String saveFilePath = getFilesDir().getAbsolutePath() + "/llreadStartImage.png";
			File file = new File(saveFilePath);
			if (file.exists())
			{
				file.delete();
			}

			startImageInterface = new ServerInterface(this, this);
			InterfaceRequest.pluginDownloadFile(startImageInterface, this, 137, SystemInfo.startImageUrl, saveFilePath,
			        null, null, false, true, false);

			// Cleared so the start image is downloaded at most once per value.
			SystemInfo.startImageUrl = null;
		}

		// If a cached login reward page exists, it is opened from the local file with an empty
		// content URL.
		String path = ConstantConfigs.pageCachePath + "/loginReward.cache";
		File f = new File(path);
		if (f.exists() == true)
		{

			startActivity(new Intent(this, GuGuBookDetailActivity.class).putExtra("contenturl",
			        "").putExtra("contentfile", "file://" + path)
			        .putExtra("loginReward", "1").setAction("android.intent.action.VIEW")
			        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		if (IflyHelper.isConnectNetwork(this.context))
		{
			startBackgroundTask();
			Thread t = new Thread(new Runnable(){
				public void run()
				{
				}
			});

			t.start();
		}
		
		if (loggingEnabled)
		{
			Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(),
			        "EVENT_MAIN_ONCRATE 耗时 t="
			                + EventLog.getInstance().getEventDuration("EVENT_MAIN_ONCRATE"));
		}
	}

	/**
	 * Shows the network-state and loading layers; each is skipped when null.
	 */
	final void showLoadingLayer()
	{
		sendDelayedMessage(ObveLiaMainActivity.MSG_WHAT_FOR_STOP_LOADING);
		if(networkStateLayer != null)
		{
			networkStateLayer.setVisibility(View.VISIBLE);
		}
		if(loadingLayer != null)
		{
			loadingLayer.setVisibility(View.VISIBLE);
		}
	}

	final void hideLoadingLayer()
	{
		if(networkStateLayer != null)
		{
			networkStateLayer.setVisibility(View.GONE);
		}
		if(loadingLayer != null)
		{
			loadingLayer.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Codes for handler messages; the four private codes below go through sendDelayedMessage to
	 * dispatchListener instead.
	 */
	static final int MSG_WHAT_FOR_DOWNLOADFILE = 10000;
	static final int MSG_WHAT_FOR_LOGIN = 10086;
	static final int MSG_WHAT_FOR_CHANNEL = 10087;
	static final int MSG_WHAT_FOR_CHECK_UPDATE = 10089;
	static final int MSG_WHAT_FOR_SHOW_MINE = 10090;
	static final int MSG_WHAT_FOR_RECHARGE_SUCCESS = 10091;
	static final int MSG_WHAT_FOR_FEEDBACK_TOAST = 10093;
	static final int MSG_WHAT_FOR_STORE_SELECTED = 11000;
	private static final int MSG_WHAT_FOR_SUCCESS = 10201;
	private static final int MSG_WHAT_FOR_FAILTURE = 10200;
	private static final int MSG_WHAT_FOR_NETWORK_STATE = 10202;
	private static final int MSG_WHAT_FOR_STOP_LOADING = 10203;

	protected LinearLayout networkStateLayer = null;
	protected LinearLayout loadingLayer = null;

	/**
	 * Receives the delayed codes on the UI thread. Network state shows the layers, while success
	 * and failure both hide them.
	 */
	HandleListener dispatchListener = new HandleListener()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_WHAT_FOR_NETWORK_STATE:
				showLoadingLayer();
				break;
			case MSG_WHAT_FOR_SUCCESS:
			case MSG_WHAT_FOR_FAILTURE:
				hideLoadingLayer();
				break;
			default:
				break;
			}
		}
	};

	public void setGoBackViewsVisible(boolean visible)
	{
		if (visible)
		{
			addGoBackViews();
		}
		else
		{
			removeGoBackViews();
		}
	}

	/**
	 * Selects the store channel at index and resets the submenu to its first child. For index 2
	 * with children, child 0's URL is loaded and its cid stored. With no children, url stays null
	 * and loadChannelUrl hides the loading layer again. storeTopAdapter must exist whenever a
	 * child is found.
	 */
	public void selectStoreChannel(int index)
	{

		selectedStoreIndex = index;
		selectedTabIndex = 0;
		String url = null;
		if (storeChannels != null && storeChannels.size() > selectedStoreIndex)
		{
			BookStoreChannel currentChannel = storeChannels.get(selectedStoreIndex);
			if (currentChannel != null && currentChannel.getChildCount() > this.selectedTabIndex)
			{
				BookStoreChannel temp = currentChannel.getChild(selectedTabIndex);
				if (temp != null)
				{
					url = temp.getUrl();
					SystemInfo.currentCid = extractCid(temp.getUrl());
					storeTopAdapter.selectIndex(index);
				}
			}
		}
		
		try
		{
			// Reports the page id for the channel name; a null list or bad index is printed and
			// ignored.
			BookPageHelper.onClick(BookPageHelper.ids.get(storeChannels.get(index).getName()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		

		// Posted before loadChannelUrl, so a failure code from it arrives after the loading layer
		// is shown.
		sendDelayedMessage(ObveLiaMainActivity.MSG_WHAT_FOR_NETWORK_STATE);
		loadChannelUrl(url);
		this.webView.setLeftMenuSholdVisibile(!noSubChannels);
	}

	/**
	 * ERROR hides the loading layer. COMPLETE with receivedSize 0 hides it and dispatches on
	 * contentLength, read as the request id; completions with a non-zero receivedSize do nothing.
	 */
	@Override
	public void interfaceNotify(ServerInterface serverInterface, NetworkState state, int receivedSize, int contentLength,
			byte[] allReceivedPackage, int allReceivedSize, String tmpPath, Header[] headers)
	{
		switch (state)
		{
			case ERROR:
				sendDelayedMessage(MSG_WHAT_FOR_FAILTURE);
				break;
				
			case COMPLETE:
				if (receivedSize == 0)
				{
					sendDelayedMessage(MSG_WHAT_FOR_SUCCESS);
					int requestId = contentLength;
					if (requestId == 105) // 定制书评
					{
						// Opens the downloaded file with the comment URL plus the URL-encoded
						// chapter name; if encoding fails the name part is empty.
						if (tmpPath != null)
						{
							String paymentDetermine = "";
							try
                            {
	                            paymentDetermine = URLEncoder.encode(VersionInfo.PLUGIN_COMMENT_CHAPTERNAME, "UTF-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
	                            e.printStackTrace();
                            }

							startActivity(new Intent(this, GuGuBookDetailActivity.class).putExtra(
							        "contenturl", VersionInfo.PLUGIN_COMMENT_URL + paymentDetermine)
							        .putExtra("contentfile", "file://" + tmpPath)
							        .putExtra("openNewPage", "false")
							        .setAction("android.intent.action.VIEW"));
						}
					}
					else if (requestId == 142)// 意见提交及投诉
					{
						handler.sendEmptyMessage(MSG_WHAT_FOR_FEEDBACK_TOAST);
					}
					else if (requestId == 900)
					{
						Logging.d(TAG, "MSG_LOAD_WEB_URL Request_DownloadFile, main InterfaceNotify ");
						if (tmpPath != null)
						{
							// Applies a pending request URL to the context info once and clears
							// it, then hands the file URL to handler, which loads it in the web
							// view.
							if (ServerInterface.currRequestUrl != null){
								ServerInterface.setContextUrlInfo(this, ServerInterface.currRequestUrl,
										false);
								
								ServerInterface.currRequestUrl = null;
							}

							final String filePathUrl = "file://" + tmpPath;
							handler.sendMessage(handler.obtainMessage(MSG_WHAT_FOR_DOWNLOADFILE, filePathUrl));
						}
					}
					else if (requestId == 118) // 定制登陆
					{
						if (tmpPath != null)
						{
							GuGuLoginActivity.start(ObveLiaMainActivity.this);
						}
					}
					else if (requestId == 121)
					{
						// Not logged in and not authenticated opens the auth screen; authenticated
						// but not logged in downloads the login page, which returns as request id
						// 118; logged in opens recharge.
						if (tmpPath != null)
						{
							if (!SystemInfo.isLogin())
							{
								if (!SystemInfo.isAuthenticated)
								{
									startAuthActivity();
								}
								else
								{
									
									startLoginDownload();
								}
							}
							else
							{
								Intent intent = new Intent(this, GuGuRechargeActivity.class);
								intent.setAction("android.intent.action.VIEW");
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
					else if ((requestId == 144) || (requestId == 109))
					{
						// 144 opens the recharge record and then, like 109, the purchase record
						if (requestId == 144 && tmpPath != null)
						{
							startActivity(new Intent(this, GuGuBookDetailActivity.class).putExtra(
							        "contenturl", VersionInfo.PLUGIN_PAY_RECORD_URL)
							        .putExtra("contentfile", "file://" + tmpPath)
							        .putExtra("contentname", "充值记录").setAction("android.intent.action.VIEW")
							        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

						}

						if (tmpPath != null)
						{
							startActivity(new Intent(this, GuGuBookDetailActivity.class).putExtra(
							        "contenturl", VersionInfo.PLUGIN_PURCHASE_RECORD_URL)
							        .putExtra("contentfile", "file://" + tmpPath)
							        .putExtra("contentname", "消费记录").setAction("android.intent.action.VIEW")
							        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the auth screen from currentActivity; a failure is printed and swallowed.
	 */
	private void startAuthActivity()
	{
		try
		{
			currentActivity.startActivity(new Intent(currentActivity.getApplicationContext(), GuGuAuthActivity.class)
					.putExtra("viewtype", 0).setAction("android.intent.action.VIEW")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(GuGuTitleView view, int button)
	{
	}

	/**
	 * Puts the web view back at leftMenuWidth so the store pane is in view.
	 */
	public void restoreScroll()
	{
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.scrollIt(leftMenuWidth, false);
	}

	/**
	 * Needs both containers and both go-back views to exist; they are built in initViews only when
	 * the containers are found.
	 */
	public void addGoBackViews()
	{
		if (!goBackViewsAdded)
		{
			this.topContainer.addView(this.topGoBackView.getView());
			this.bottomContainer.addView(this.bottomGoBackView.getView());
			goBackViewsAdded = true;
		}

	}

	public void removeGoBackViews()
	{
		if (goBackViewsAdded)
		{

			this.topContainer.removeView(this.topGoBackView.getView());
			this.bottomContainer.removeView(this.bottomGoBackView.getView());
			goBackViewsAdded = false;
		}
	}

	/**
	 * Fills the tab adapter only if it is still empty and the session is authenticated, then
	 * resets the scroll. A login request is made only under all the listed SystemInfo conditions,
	 * and isRequesting is reset if requestLogin returns false.
	 */
	public void refreshChannels()
	{
		if(SystemInfo.isAuthenticated && tabChannels != null&& tabChannels.size() > 0){
			if( tabAdapter.getCount() == 0)
			{
				tabAdapter.setChannels(tabChannels);
				tabBar.setAdapter(tabAdapter);
				tabBar.requestLayout();
				tabAdapter.notifyDataSetChanged();
			
			}
		}
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.scrollIt(webView.getCurrent_scrollView_offset(), false);

		if (!SystemInfo.isCMCCLogined && commonProcess != null && SystemInfo.pluginSupportFeeType == 0
		        && SystemInfo.isAuthenticated && SystemInfo.loginType != 4)
		{
			isRequesting = true;
			if (!commonProcess.requestLogin(false, true, false,false))
				isRequesting = false;
		}
	}

	/**
	 * Posts MSG_WHAT_FOR_LOGIN through handler; handleMessage has no case for this code.
	 */
	public void sendRefreshMessage()
	{
		Message msg = handler.obtainMessage();
		msg.what = MSG_WHAT_FOR_LOGIN;
		handler.sendMessage(msg);
	}

	PageLoadStateHandler pageLoadStateHandler = new PageLoadStateHandler(){
		
		@Override
		public void failHandler()
		{
			// Acts only when the network layer is not already visible: it hides the web view,
			// removes the go-back views and shows the layer.
			if (networkStateLayer != null
					&& networkStateLayer.getVisibility() != View.VISIBLE)
			{
				webView.setVisibility(View.GONE);
				ObveLiaMainActivity.this.setGoBackViewsVisible(false);
				networkStateLayer.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void successHandler(int loadErrorCode)
		{
			// A successful load shows the web view and hides the network layer whatever the error
			// code.
			webView.setVisibility(View.VISIBLE);
			if (networkStateLayer != null)
			{
				networkStateLayer.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onPause()
	{
		// Ends page timing before the base class pauses.
		BookPageHelper.onEnd();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Restarts page tracking, then reports the page matching currentChannelUrl. An empty URL
		// reports the store page and sets the store marker, so later resumes take the store
		// branch.
		BookPage.getInstance().init();
		
		if (!TextUtils.isEmpty(currentChannelUrl))
		{
			if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf"))
			{
				BookPageHelper.onClick("PAGE_BOOK_SHELF");
			}
			else if(currentChannelUrl.equalsIgnoreCase(VersionInfo.PLUGIN_PURCHASE_RECORD_URL))
			{
				BookPageHelper.onClick("PAGE_MINE");
			}
			else if(currentChannelUrl.equalsIgnoreCase("channel_of_store"))
			{
				try
				{
					BookPageHelper.onClick(BookPageHelper.ids.get(storeChannels.get(selectedStoreIndex).getName()));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				BookPageHelper.onClick("PAGE_BOOK_SEARCH");
			}
		}
		else
		{
			BookPageHelper.onClick(BookPageHelper.ids.get("书城"));
			currentChannelUrl = "channel_of_store";
		}

		// A pushSwitch of 1 starts the push service and 0 stops it; any other value leaves the
		// service as it is.
		SharedPreferences sp = context.getSharedPreferences("PushState", Context.MODE_PRIVATE);
		int currentPushState = sp.getInt("pushSwitch", 0);
		Intent service = new Intent(this,PushService.class);
		
		if(currentPushState == 1)
		{
			this.startService(service);
		}
		else if(currentPushState == 0)
		{
			this.stopService(service);
		}
	}
}
