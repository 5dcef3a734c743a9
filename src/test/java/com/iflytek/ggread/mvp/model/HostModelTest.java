package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;

import com.iflytek.ggread.mvp.bean.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostModelTest {

    @Test
    public void listsTheFiveVoices() {
        final List<Host> hosts = new ArrayList<>();
        new HostModel().loadHost(new HostModel.OnLoadHostListener() {
            @Override
            public void onSuccess(List<Host> list) {
                hosts.addAll(list);
            }
        });
        assertEquals(5, hosts.size());
        assertEquals("冰冰", hosts.get(1).getName());
        assertEquals("cloud", hosts.get(2).getType());
        assertEquals("xiaohong20", hosts.get(2).getId());
    }
}
