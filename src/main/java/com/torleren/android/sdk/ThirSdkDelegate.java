package com.torleren.android.sdk;

/**
 * Callbacks the SDK layer uses to report results back to the game.
 */
public interface ThirSdkDelegate {

    /**
     * SUCCESS is 0 and FAIL is 1. Compare result codes against these constants, not by truthiness.
     */
    int FAIL = 1;
    int SUCCESS = 0;

	/**
     * 初始化返回的结果：：：SUCCESS 成功，FAIL 失败
     * @param initCode 初始化结果
     */
    public void onInitResult(int initCode);
    
    /**
     * 登录返回的结果,并且参数一：：：SUCCESS 成功，FAIL 失败
     */
    public void onLoginResult(int resultCode, String loginExt1, String loginExt2);

    /**
     * 登录返回的结果
     */
    public void onLoginResult(int resultCode, String loginExt1, String loginExt2,String sdkType );

    /**
     * 登出的结果
     * @param state
     */
    public void onLogoutResult(int state);


    /**
     * 显示登录选项
     */
    public void showHWLoginSelection();


    //无感登录
    public void officialQuietLogin();
    /**
     * 登录信息
     */
    public void onSdkLoginInfo(String info);


    /**
     * 用于sdk支付信息返回
     */
    public void onSdkCheckoutResult(String jsonData);
    
}
