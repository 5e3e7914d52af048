/*
 * Sends a description of the device with task androidCall. createJsonRequest gathers device and
 * display data into a Device, and Mapper turns it into the string sent as xedjson. The reply is
 * decoded as a String, yet listeners receive GZFactory.decompressPackage applied to
 * getServerData() under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import android.content.Context;
import android.os.Build;

import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.Device;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;

public class RestfulSettingUp extends AbstractRestful<Void, String> {

    private Context mContext;

    public RestfulSettingUp(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public void release() {
    }

    @Override
    protected String[] getParameters() {
        return new String[]{"task", "xedjson"};
    }

    @Override
    protected String[] getValues() {
        // createJsonRequest runs each time the values are read, so the data reflects the device
        // state at request time.
        return new String[]{"androidCall", createJsonRequest()};
    }

    /**
     * The decoded bean is not used; listeners get the decompressed server data instead.
     */
    @Override
    protected void onRequestResult(String bean) {
        // decompress here
        addListenerParams(PARAM_RESPONSE_OBJ, GZFactory.decompressPackage(getServerData()));
    }

    @Override
    protected Class<String> presentDecodeType() {
        return String.class;
    }

    /**
     * OS name is the constant ANDROID and OS version is the SDK level, for example 23 on Android
     * 6.
     */
    private String createJsonRequest() {
        Device dev = new Device();
        dev.setDeviceName(Assist.getDeviceName());
        dev.setImei(Assist.getDeviceId(mContext));
        dev.setNetProvider(Assist.getNetworkType(mContext));
        dev.setOsVersion(Build.VERSION.SDK_INT);
        dev.setOsName("ANDROID");
        dev.setVersionCode(Assist.getApplicationVersionCode(mContext));

        // This is the same getDisplaySize(mContext, true) call RestfulHome uses for its width
        // parameter.
        Assist.Dimension scrSize = Assist.getDisplaySize(mContext, true);
        dev.setDispHeight(scrSize.getHeight());
        dev.setDispWidth(scrSize.getWidth());

        return Mapper.createCompressedJsonBean(dev);
    }
}
