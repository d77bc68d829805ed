package com.pelsavio.directpass.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A passcard's attributes (an object, a string or an empty value, depending on where the
 * passcard was written) read and written as they are.
 */
public class AttrBeanTypeAdapter extends TypeAdapter<UserDataResponse.DataBean.PasscardBean.AttrBean> {
    @Override
    public void write(JsonWriter out, UserDataResponse.DataBean.PasscardBean.AttrBean value) throws IOException {
        if (value == null || value.value == null) {
            out.nullValue();
        } else {
            new Gson().toJson(value.value, out);
        }
    }

    @Override
    public UserDataResponse.DataBean.PasscardBean.AttrBean read(JsonReader in) throws IOException {
        JsonElement value = JsonParser.parseReader(in);
        return new UserDataResponse.DataBean.PasscardBean.AttrBean(value);
    }
}
