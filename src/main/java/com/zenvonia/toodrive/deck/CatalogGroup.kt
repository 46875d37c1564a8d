package com.zenvonia.toodrive.deck

/** Группа каталога с флагами single и pinned. */
class CatalogGroup(
    val title: String,
    val single: Boolean,
    val pinned: Boolean,
    val apps: List<CatalogApp>,
)
