package com.valralia.dynamic.models.enums

/**
 * How a container places its items: POSITION_3_VERTICAL stacks them in a column.
 */
enum class LayoutType { POSITION_3_VERTICAL }
