/*
 * Entry point for console games that ties recharge and update services to one lazily created
 * instance. init must come before recharge, setSupportExcess or destroy, because it creates the
 * RechargeManager they use; the response from the SDK initializer then sets up recharge and
 * updates. destroy clears the instance, so the next getInstance needs init again.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.control.init.SdkInitializer;
import cn.m4399.operate.control.recharge.RechargeManager;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * SDK下的衍生SDK,充值管理器
 */
public class SingleOperateCenter {

	private static SingleOperateCenter instance;

	/**
	 * Null until init runs; recharge, setSupportExcess and destroy all use it.
	 */
	private RechargeManager rechargeManager;// 充值管理
	private SdkInitializer sdkInitializer;

    /**
     * 充值的结果监听器
     *
     */
    public interface SingleRechargeListener {

        /**
         * 充值完成时的回调
         * 
         * @param errorCode
         *            错误码
         * @param message
         *            辅助信息
         */
        void onRechargeFinished(int errorCode, String message);

        /**
         * 是否允许SDK处理发货
         * 
         * @param issue
         *            标识本次充值状态
         * @param cert
         *            本次充值的发货凭证
         * @return true 允许SDK处理发货，false 不允许SDK处理发货
         */
        boolean notifyDeliverGoods(boolean issue, RechargeOrder cert);
    }
	
		
	/**
     * 释放资源
     */
	public void destroy() {
		// All steps share one try, so if an earlier step throws, the later ones, including
		// clearing instance, are skipped and the error is only printed.
		try {
			UpdateManager.destroy();
			rechargeManager.dispose();
			super.finalize();
			instance = null;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private SingleOperateCenter() {

	}
	
	public static SingleOperateCenter getInstance(){
		// Locking on the class stops two threads from each creating an instance.
		synchronized (SingleOperateCenter.class) {
			if(instance == null){
				instance = new SingleOperateCenter();
			}
		}
		return instance;
	}
	
	/**
	 * 初始化充值中心,同时会进行更新服务的初始化
	 * @param activity
	 * @param rechargeListener
	 */
	public void init(final Activity activity,SingleRechargeListener rechargeListener){
		// Runs before SessionManager.init, so createUserInfo there sees a console game and builds
		// a ConsoleUser.
		OperateCenterConfig.getConfig().setGameType(OperateCenterConfig.GAME_TYPE_CONSOLE);
		// 初始化信息管理器
		SessionManager.getInstance().init(activity);
		// 初始化充值SDK
		sdkInitializer = new SdkInitializer(activity);
		// Created before start() so the response callback below can initialize it.
		rechargeManager = new RechargeManager(activity, rechargeListener);
		// 请求服务器配置信息后开始初始化更新管理器
		sdkInitializer.start(new Callbacks.OnJsonResponseListener(){

			// Neither recharge nor updates are ready until this callback fires; recharge is set up
			// from the response first, then the update manager.
			@Override
			public void onResponse(JSONObject object) {
				//初始化充值服务
				rechargeManager.init(object);
				//初始化更新服务
				UpdateManager.getInstance(activity).init(activity);
			}
		});
	}
	
	/**
	 * 检测是否有更新可用
	 * @param activity
	 * @param checkFinishedListener 检测完成后会有此监听的回调
	 */
	public void checkUpdateApk(Context activity,Callbacks.OnCheckFinishedListener checkFinishedListener) {
		// SdkConfigProvider sets this flag when is_autoupdate is "1"; in that case the method
		// returns at once and the listener is never called.
		if(SessionManager.getInstance().getGameInfo().isEnabledFlag()){
			FtnnLog.i("OperateCenter", "Autoupdae has been adapted, and manual update is fobit.");
			return;
		}
		UpdateManager updateManager = UpdateManager.getInstance(activity);
		updateManager.setOnCheckFinishedListener(checkFinishedListener);
		updateManager.checkUpdate();
	}

	/**
	 * 开始更新
	 * @param activity
	 * @param upgradeInfo 在onCheckSucceeded回调回传的参数
	 * @param onUpdateListener 
	 */
    public void doUpdate(Context activity ,final GameUpgradeInfo upgradeInfo ,final Callbacks.OnUpdateListener onUpdateListener) {
    	UpdateManager.getInstance(activity).setUpgradeInfo(upgradeInfo);
    	UpdateManager.getInstance(activity).setOnUpdateListener(onUpdateListener);
    	UpdateManager.getInstance(activity).startUpdate();
    }
    
    /**
	 * 执行充值
	 * 
	 * @param activity
	 *            上下文
	 * @param productId
	 *            商品ID
	 * @param productName
	 *            商品名称
	 */
	public void recharge(Context activity, String productId, String productName){
		// Needs a prior init, because rechargeManager is null until then.
		rechargeManager.recharge(activity,productId,productName);
	}
	    
    /**
	 * 开启/关闭对多余金额的支持
	 * 
	 * @param support
	 *            true 为开启，false 为不开启
	 */
    public void setSupportExcess(boolean support){
    	// This changes only the manager's setting; OperateCenterConfig's supportExcess stays as it
    	// was.
    	rechargeManager.setSupportExcess(support);
    }
    
    
    
    private final static String VERSION = "1.0.0 beta";

    /**
     * @return 此SDK的版本信息。
     * 
     */
    public final static String getVersion() {
        return VERSION;
    }
}
