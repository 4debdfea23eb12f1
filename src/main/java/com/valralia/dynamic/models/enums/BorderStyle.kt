package com.valralia.dynamic.models.enums

/**
 * A card's border; the id is its width in dp.
 */
enum class BorderStyle(val id: Int) { BORDER_2D(2) }
