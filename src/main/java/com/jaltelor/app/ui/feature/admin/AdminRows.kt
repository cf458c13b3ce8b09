/*
 * Provides the composables the admin console lists are built from: rows for movies, members, sales
 * and audit entries, a centred spinner and an empty-state note. Each row is a glass panel that
 * only displays its DTO and reports taps through callbacks. The caller holds state such as busy,
 * error and expanded. memberActions works out a member's allowed actions and their confirmation
 * wording from the member's flags.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltelor.app.core.network.dto.AdminPurchase
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.core.network.dto.AdminUser
import com.jaltelor.app.core.network.dto.AuditEntry
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.components.rememberRemoteImage
import com.jaltelor.app.ui.theme.CtColors
import com.jaltelor.app.ui.components.money

@Composable
internal fun CenteredSpinner() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = CtColors.brand)
    }
}

@Composable
internal fun EmptyNote(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(24.dp), color = CtColors.textSecondary, textAlign = TextAlign.Center)
}

/** The whole row opens the editor; the switch alone sets featured. */
@Composable
internal fun AdminMovieRow(m: AdminTitle, onClick: () -> Unit, onFeaturedChange: (Boolean) -> Unit) {
    val poster = rememberRemoteImage(m.posterUrl)
    Row(
        Modifier.fillMaxWidth().liquidGlass(14.dp).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 44 by 66 dp frame, the 2:3 poster ratio, holds the elevated colour until the
        // image loads.
        Box(Modifier.size(44.dp, 66.dp).clip(RoundedCornerShape(8.dp)).background(CtColors.bgElevated)) {
            if (poster != null) Image(poster, contentDescription = "Poster", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(m.title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val kind = if (m.isSeries) "Series" else "Movie"
            // Parts are joined with " · ", and a year of 0 or less is dropped. Year 0, a movie and
            // "draft" give "Movie · Draft".
            Text(
                listOfNotNull(m.year.takeIf { it > 0 }?.toString(), kind, m.status.replaceFirstChar { it.uppercase() }).joinToString(" · "),
                color = CtColors.textSecondary, fontSize = 13.sp,
            )
            // Only exactly zero reads as Free; any other amount goes through money, so 250000 NGN
            // shows as ₦2,500.00.
            Text(if (m.priceMinor == 0L) "Free" else money(m.priceMinor, m.currency), color = CtColors.indigoLight, fontSize = 13.sp)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The switch handles its own taps, so changing it reports featured without running the
            // row's onClick.
            Switch(checked = m.featured, onCheckedChange = onFeaturedChange)
            Text("Featured", color = CtColors.textSecondary, fontSize = 11.sp)
        }
    }
}

/** The actions the member's state allows. */
private fun memberActions(u: AdminUser): List<MemberAction> {
    // The display name, or the email when the name is blank.
    val who = u.name.ifBlank { u.email }
    // The list always has one admin action and one suspension action, each the opposite of the
    // current state. Verify email is added only for an unverified address, so the list holds two
    // or three actions.
    return listOfNotNull(
        if (u.isAdmin) MemberAction(MemberActionKind.DEMOTE, u, "Remove admin", "$who will lose access to the admin console.")
        else MemberAction(MemberActionKind.PROMOTE, u, "Make admin", "$who will get full access to the admin console."),
        if (u.isSuspended) MemberAction(MemberActionKind.REACTIVATE, u, "Reactivate", "$who will be able to sign in again.")
        else MemberAction(MemberActionKind.SUSPEND, u, "Suspend", "$who will not be able to use Jaltelor until reactivated."),
        if (u.emailVerified) null
        else MemberAction(MemberActionKind.VERIFY, u, "Verify email", "${u.email} will count as verified without the emailed code."),
    )
}

@Composable
internal fun MemberRow(user: AdminUser, isSelf: Boolean, busy: Boolean, error: String?, onAction: (MemberAction) -> Unit) {
    Column(Modifier.fillMaxWidth().liquidGlass(14.dp).padding(12.dp)) {
        Text(user.name.ifBlank { user.email }, color = Color.White, fontWeight = FontWeight.SemiBold)
        Text(user.email, color = CtColors.textSecondary, fontSize = 13.sp)
        // For example "Viewer · Suspended · Unverified", or "Admin · Active" for a verified admin.
        Text(
            listOfNotNull(if (user.isAdmin) "Admin" else "Viewer", if (user.isSuspended) "Suspended" else "Active", "Unverified".takeIf { !user.emailVerified })
                .joinToString(" · "),
            color = CtColors.indigoLight, fontSize = 13.sp,
        )
        // isSelf is checked before busy, so the member's own row never shows a spinner or actions.
        when {
            // An admin never acts on their own account.
            isSelf -> Text("This is you", color = CtColors.textSecondary, fontSize = 13.sp)
            busy -> CircularProgressIndicator(Modifier.padding(top = 6.dp).size(20.dp), color = CtColors.brand, strokeWidth = 2.dp)
            else -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each button hands back the whole MemberAction, with its kind, user and
                // confirmation text, for the caller to handle.
                memberActions(user).forEach { a -> TextButton({ onAction(a) }) { Text(a.label, color = CtColors.indigoLight) } }
            }
        }
        // The error shows under whichever branch ran above, including the own-account one.
        error?.let { Text(it, color = CtColors.danger, fontSize = 13.sp) }
    }
}

@Composable
internal fun SaleRow(purchase: AdminPurchase) {
    Row(Modifier.fillMaxWidth().liquidGlass(14.dp).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Falls back to the title id when the name is blank.
            Text(purchase.titleName.ifBlank { purchase.titleId }, color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(purchase.userEmail, color = CtColors.textSecondary, fontSize = 13.sp)
            // Shown only when the purchase has a beneficiary email.
            purchase.beneficiaryEmail?.let { Text("Gift for $it", color = CtColors.textSecondary, fontSize = 13.sp) }
            Text(purchase.reference, color = CtColors.textSecondary, fontSize = 12.sp)
            Text(isoToLocalInput(purchase.createdAt), color = CtColors.textSecondary, fontSize = 12.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(money(purchase.amountMinor, purchase.currency), color = Color.White)
            // Upper case, so a status never reads like the filter chip of the same name.
            Text(purchase.status.uppercase(), color = if (purchase.status == "paid") CtColors.indigoLight else CtColors.textSecondary, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun AuditRow(entry: AuditEntry, expanded: Boolean, onToggle: () -> Unit) {
    // A tap anywhere on the entry calls onToggle; the target and details show only while expanded.
    Column(Modifier.fillMaxWidth().liquidGlass(14.dp).clickable(onClick = onToggle).padding(12.dp)) {
        Text(entry.action, color = Color.White, fontWeight = FontWeight.SemiBold)
        Text("${entry.actorEmail} · ${isoToLocalInput(entry.createdAt)}", color = CtColors.textSecondary, fontSize = 13.sp)
        if (expanded) {
            // trim drops the trailing space when targetId is null, so "movie" shows rather than
            // "movie ".
            Text("${entry.targetType} ${entry.targetId.orEmpty()}".trim(), color = CtColors.indigoLight, fontSize = 13.sp)
            // Each detail entry gets its own "key: value" line, in the map's iteration order.
            entry.details.forEach { (k, v) -> Text("$k: $v", color = CtColors.textSecondary, fontSize = 13.sp) }
        }
    }
}
