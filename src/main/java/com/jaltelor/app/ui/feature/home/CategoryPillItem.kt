/*
 * Draws one category pill in a lazy list. The string at the given index is compared with the
 * selected value, and that result sets the pill's background, text colour and font weight. Tapping
 * the pill passes its string to onSelect.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.theme.CtColors
import com.jaltelor.app.ui.theme.CtRadius

class CategoryPillItem(
    private val items: List<String>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        // This uses plain string equality, so if the list has duplicates, every copy of the
        // selected string is drawn as selected.
        val isSelected = cat == selected

        val baseModifier = Modifier.height(32.dp)
        // Only the selected pill gets the liquidGlass background in the brand colour. Other pills
        // are clipped to the same corner radius.
        val pillModifier = if (isSelected) {
            baseModifier.liquidGlass(
                CtRadius.categoryPill,
                CtColors.brand,
                4.dp,
            )
        } else {
            baseModifier.clip(RoundedCornerShape(CtRadius.categoryPill))
        }

        Box(
            modifier = pillModifier
                .clickable { onSelect(cat) }
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = cat,
                color = if (isSelected) Color.White else Color(0xFF1D1F26).copy(alpha = 0.4f),
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
