package com.zenvonia.toodrive.deck

/** Приложение каталога: пакет; url — опциональная ссылка. */
class CatalogApp(val title: String, val appPackage: String, val url: String?)
