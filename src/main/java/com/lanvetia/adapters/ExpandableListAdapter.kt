/*
 * Turns a list of group labels, plus a map from each label to its child labels, into rows of an
 * ExpandableListView. A position picks a label from groups, and that label then keys the children
 * map. Each row is one stock Android text layout.
 */
package com.lanvetia.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

/**
 * Group names and each group's child names for an ExpandableListView.
 */
class ExpandableListAdapter(
    context: Context,
    private val groups: List<String>,
    private val children: Map<String, List<String>>
) : BaseExpandableListAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getGroupCount(): Int = groups.size

    /**
     * A label with no entry in the map counts as having zero children.
     */
    override fun getChildrenCount(groupPosition: Int): Int = children[groups[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = groups[groupPosition]

    /**
     * getValue throws when the label is missing from the map, unlike the count above.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        children.getValue(groups[groupPosition])[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * The first child of every group gets ID 0, so child IDs are unique only within a group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View =
        row(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition) as String)

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View =
        row(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition) as String)

    private fun row(layout: Int, convertView: View?, parent: ViewGroup?, text: String): View {
        // A recycled row is reused as is and only its text1 label is rewritten.
        val view = convertView ?: inflater.inflate(layout, parent, false)
        (view.findViewById<TextView>(android.R.id.text1)).text = text
        return view
    }
}
