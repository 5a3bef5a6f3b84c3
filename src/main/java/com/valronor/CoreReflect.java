/*
 * Reaches classes of the VPN shell through reflection, so callers need no compile-time reference
 * to them. Each method loads a class by its fully qualified name through the stored Context's
 * class loader, then builds an instance, looks up a field or calls a method. Methods that build or
 * fetch an instance return a plain Object, which the caller passes back as the receiver of the
 * matching call, such as startVPN or readStringFile. Most failures are caught and printed, and the
 * method then returns null or 0, or does nothing, so callers must check results themselves.
 */
package com.valronor;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CoreReflect {

    /**
     * The one shared object. It is created once and never replaced, so any Context passed to a
     * later getInstance call is ignored.
     */
    private static CoreReflect instance;
    /**
     * Supplies the class loader for every lookup. It is also the Context argument handed to the
     * shell constructors and methods that take one.
     */
    private Context mContext;

    private CoreReflect(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Synchronized so that two threads making the first call can't build two objects. The Context
     * from the first call is the one kept.
     */
    public static synchronized CoreReflect getInstance(Context mContext){
        if (instance == null) {
            instance = new CoreReflect(mContext);
        }
        return instance;
    }

    /**
     * Throws ClassNotFoundException when the name isn't reachable from this loader. Every caller
     * below catches it.
     */
    private Class<?> getClass(String classname) throws ClassNotFoundException {
        return mContext.getClassLoader().loadClass(classname);
    }

    /**
     * Uses the no-argument constructor. Any exception, including the class not being found, is
     * caught and leaves the result null.
     */
    public Object getFlowPackagePara(){
        Object instance = null;
        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.reflect.FlowPackagePara");
            Constructor<?> con = clazz.getDeclaredConstructor();
            instance = con.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Each slot is filled by its own call, so a failed construction leaves null in that slot and
     * the loop goes on. A length of 0 gives an empty array, and a negative length throws
     * NegativeArraySizeException.
     */
    public Object[] getFlowPackageParas(int length){
        Object[] instances = new Object[length];

        for(int i = 0; i < length; ++i){
            instances[i] = getFlowPackagePara();
        }

        return instances;
    }

    /**
     * getField finds only public fields, including inherited ones. The result is null if the class
     * or the field named map is missing.
     */
    public Field getFlowPackageParaFiledMap(Object instance){

        try {
            return getClass("com.valronor.openvpnshell.reflect.FlowPackagePara").getField("map");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * field must be non-null. A null field throws NullPointerException, which is not among the
     * caught exceptions, so check the result of getFlowPackageParaFiledMap first.
     */
    public void setFlowPackageParaFiledMap(Field field, Object instance, Object value){

        try {
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public Object getDownloadUtils(){
        Object instance = null;
        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.download.update.download.DownloadUtils");
            Constructor<?> con = clazz.getDeclaredConstructor();
            instance = con.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Builds a fresh DownloadUtils through getDownloadUtils, then calls its getSOLoadPath with the
     * stored Context. Any failure along the way leaves the result null.
     */
    public String getSOLoadPath(){
        String s = null;
        try {
            Object instance = getDownloadUtils();
            Class<?> clazz = getClass("com.valronor.openvpnshell.download.update.download.DownloadUtils");
            Method method = clazz.getDeclaredMethod("getSOLoadPath", Context.class);
            s = (String) method.invoke(instance, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public Class<?> getLauncheShellClass(){

        Class c = null;

        try {
            c = getClass("com.valronor.openvpnshell.component.LaunchVPNShell");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return c;
    }

    public Class<?> getOpenVPNServiceShellClass(){

        Class c = null;

        try {
            c = getClass("com.valronor.openvpnshell.component.OpenVPNServiceShell");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return c;
    }

    public Class<?> getMyOpenVPNApplicationClass(){

        Class c = null;

        try {
            c = getClass("com.example.wostorevpntest.MyOpenVPNApplication");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * If the application class can't be loaded, getMyOpenVPNApplicationClass returns null and
     * getField throws. That exception is caught here, so the result is null.
     */
    public Field getFieldIP(Object instance){

        Field field = null;

        try {
            field = getMyOpenVPNApplicationClass().getField("serverAddress");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return field;
    }

    public Field getFieldPort(Object instance){

        Field field = null;

        try {
            field = getMyOpenVPNApplicationClass().getField("serverPort");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return field;
    }

    /**
     * Uses the public constructor that takes a Context. The object returned is the receiver that
     * startVPN, closeVPN and getVPNStatus expect.
     */
    public Object getOpenVpnSysInstance(){

        Object o = null;

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.OpenVpnSys");
            Constructor<?> con = clazz.getConstructor(Context.class);
            o = con.newInstance(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;

    }

    public void startVPN(Object instance, String phoneNum) {

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.OpenVpnSys");
            Method method = clazz.getDeclaredMethod("startVPN", String.class);
            method.invoke(instance, phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeVPN(Object instance){

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.OpenVpnSys");
            Method method = clazz.getDeclaredMethod("closeVPN");
            method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 0, so 0 comes back both when the shell reports 0 and when the call fails. A null
     * return from the shell becomes a null Integer.
     */
    public Integer getVPNStatus(Object instance){

        Integer integer = 0;

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.OpenVpnSys");
            Method method = clazz.getDeclaredMethod("getVPNStatus");
            integer = (Integer) method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return integer;
    }

    public Class<?> getAppStorage() {
        Class<?> client = null;

        try {
            client = getClass("com.valronor.openvpnshell.bwlistdemo.storage.AppStorage");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return client;
    }

    public Object getAppStorageInstance(){

        Object client = null;

        try {
            Class <?> clazz = getAppStorage();
            Method method = clazz.getMethod("getInstance", Context.class);
            // getInstance is called here as a static method. For a static method, Method.invoke
            // ignores the receiver, so the empty string has no effect and the Context is the only
            // argument.
            client = method.invoke("", mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return client;
    }

    /**
     * instance should come from getAppStorageInstance. content and prefix go, in that order, to
     * the two String parameters.
     */
    public void saveStringFile(final Object instance, final String content, final String prefix){

        try {
            Class<?> clazz = getAppStorage();
            Method method = clazz.getMethod("saveStringFile", String.class, String.class);
            method.invoke(instance, content, prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readStringFile(Object instance, String prefix){

        String content = null;

        try {
            Class<?> clazz = getAppStorage();
            Method method = clazz.getMethod("readStringFile", String.class);
            content = (String) method.invoke(instance, prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    public String readStringFileByIPPort(Object instance){
        String content = null;

        try {
            Class<?> clazz = getAppStorage();
            Method method = clazz.getMethod("readStringFileByIPPort");
            content = (String) method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    public Class<?> getModeHelper(){

        Class<?> client = null;

        try {
            client = getClass("com.valronor.openvpnshell.bwlistdemo.mode.ModeHelper");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return client;
    }

    public Object getModeHelperInstance(){
        Object client = null;

        try {
            Class<?> clazz = getModeHelper();
            Method method = clazz.getMethod("getInstance", Context.class);
            // Same pattern as AppStorage: for the static getInstance, the receiver is ignored.
            client = method.invoke("", mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return client;
    }

    public List<String> getPackageFromSavedAppInfoByAppInfo(Object instance){

        List<String> list = null;

        try {
            Class<?> clazz = getModeHelper();
            Method method = clazz.getMethod("getPackageFromSavedAppInfoByAppInfo");
            // The cast is unchecked and the element type is not verified at runtime. A wrong
            // element type shows up only when elements are read.
            list = (List<String>) method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public Class<?> getAppUtil(){

        Class<?> client = null;

        try {
            client = getClass("com.valronor.openvpnshell.bwlistdemo.utils.AppUtil");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return client;
    }

    public Object getAppUtilInstance(){

        Object client = null;

        try {
            Class<?> clazz = getAppUtil();
            Method method = clazz.getMethod("getInstance");
            // This getInstance takes no arguments, unlike the AppStorage and ModeHelper ones,
            // which take the Context.
            client = method.invoke("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return client;
    }

    public void addAndSaveAppInfos(Object instance) {

        try {
            Class<?> clazz = getAppUtil();
            Method method = clazz.getMethod("addAndSaveAppInfos", Context.class);
            method.invoke(instance, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getReflectInvokeInstance(){

        Object o = null;

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.reflect.ReflectInvoke");
            Constructor<?> con = clazz.getConstructor(Context.class);
            o = con.newInstance(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Calls startVPN on ReflectInvoke, not on OpenVpnSys. The instance must therefore come from
     * getReflectInvokeInstance.
     */
    public void openVPN(Object instance, String phoneNum){

        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.reflect.ReflectInvoke");
            Method method = clazz.getDeclaredMethod("startVPN", String.class);
            method.invoke(instance, phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getDownloadSdkThreadClass(){

        Object instance = null;
        try {
            Class<?> clazz = getClass("com.valronor.openvpnshell.logic.DownloadSdkThread");
            Constructor<?> con = clazz.getConstructor(Context.class);
            instance = con.newInstance(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Invoking run directly executes it on the calling thread; no new thread is started here. The
     * caller waits until run returns.
     */
    public void downloadzip(){
        try {
            Object instance = getDownloadSdkThreadClass();
            Class<?> clazz = getClass("com.valronor.openvpnshell.logic.DownloadSdkThread");
            Method method = clazz.getDeclaredMethod("run");
            method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
