package com.zenvonia.toodrive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun handWrittenIdsResolveToTheirResources() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("TooDrive", context.getString(R.string.app_name))
        assertEquals("car_hero", context.resources.getResourceEntryName(R.drawable.car_hero))
        assertNotNull(context.getDrawable(R.drawable.qr_buy))
    }
}
