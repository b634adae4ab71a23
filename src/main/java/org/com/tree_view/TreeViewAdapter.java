/*
 * Adapts a flat list of tree nodes for a list view, indenting each row by its level and choosing
 * icons by whether the node has children and is expanded. It keeps two lists: elements, the rows
 * shown, and elementsData, which is only exposed through a getter. For each row it also works out
 * a downloaded or not-downloaded label. The label depends on whether a non-empty pack file exists
 * in the sound pack directory, named by the dictionary fragment for the node's id. Rows reflect
 * whatever the elements list holds when the list view asks for them.
 */
package org.com.tree_view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilSowordsBase;

import java.io.File;
import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {
    /**
     * Both lists are held by reference, so changes made through the getters show on the next
     * refresh.
     */
    public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
        // The indent is 40 pixels per level: level 2 gives a left padding of 80.
        indentionBase = 40;
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public ArrayList<Element> getElementsData() {
        return elementsData;
    }

    public int getCount() {
        return elements.size();
    }

    public Object getItem(int position) {
        return elements.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the item's root in XML are
            // not applied.
            convertView = inflater.inflate(R.layout.fragment_words_dict_treeview_item, null);

            holder.bookType = (ImageView) convertView.findViewById(R.id.bookType);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
            holder.disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
            holder.downloadStatText = (TextView)convertView.findViewById(R.id.downloadStatText);
            holder.viewLine = convertView.findViewById(R.id.viewLine);
            holder.treeViewNode = (RelativeLayout) convertView.findViewById(R.id.treeViewNode);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Element element = elements.get(position);

        int level = element.getLevel();
        // Only the left padding depends on the level; the other three sides are copied from the
        // viewLine view's padding, not from the node's own.
        holder.treeViewNode.setPadding(
            indentionBase * level,
            holder.viewLine.getPaddingTop(),
            holder.viewLine.getPaddingRight(),
            holder.viewLine.getPaddingBottom());

        int corse_id = element.getId();
        holder.contentText.setText(element.getContentText());

        Drawable drawable =null;
        if (true == element.isHasChildren())	{	//父节点

        	drawable = ContainerFragment.GetDrawable(R.drawable.list_parent);
        	holder.bookType.setBackgroundDrawable(drawable);
        	holder.downloadStatText.setVisibility(View.INVISIBLE);	//父节点不显示下载标记

        } else 	{		//子节点

        	drawable = ContainerFragment.GetDrawable(R.drawable.list_node);
        	holder.bookType.setBackgroundDrawable(drawable);
        	holder.downloadStatText.setVisibility(View.VISIBLE);
        }

        // A negative id hides the label even for a leaf node.
        if (corse_id <0) {
        	holder.downloadStatText.setVisibility(View.INVISIBLE);
        }

        // A collapsed parent gets the closed arrow and an expanded one the open arrow. Leaves also
        // get the closed arrow but hidden, so a recycled row never shows a stale arrow.
        if (element.isHasChildren() == true && element.isExpanded() == false) {   //父节点且折叠

        	drawable = ContainerFragment.GetDrawable(R.drawable.list_close);
        	holder.disclosureImg.setBackgroundDrawable(drawable);
        	holder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (element.isHasChildren() == true && element.isExpanded() == true) {		//父节点且展开

        	drawable = ContainerFragment.GetDrawable(R.drawable.list_open);
        	holder.disclosureImg.setBackgroundDrawable(drawable);
        	holder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (element.isHasChildren() == false) {							//子节点
        	drawable = ContainerFragment.GetDrawable(R.drawable.list_close);
        	holder.disclosureImg.setBackgroundDrawable(drawable);
        	holder.disclosureImg.setVisibility(View.INVISIBLE);
        }

        //是否下载
        String textDownloadStat = "未下载";
        // This touches the file system each time a row is bound, including parents and rows with
        // negative ids.
        boolean bDownload = this.isDownloadCoursePakage(element.getId()) ;
        if (bDownload) {
        	textDownloadStat = "已下载";		
        }
        holder.downloadStatText.setText(textDownloadStat);

        // Whatever visibility was chosen above, the label ends hidden here; the text set just
        // before is still updated.
        holder.downloadStatText.setVisibility(View.INVISIBLE);

        return convertView;
    }
    
    //是否下载
    private boolean  isDownloadCoursePakage(int nCourseID) {
    	boolean bDownLoad =  false;
    	//取包名
    	String packName  = ContainerFragment.GetWordsDictFragment().getPackName(nCourseID);
    	//是否下载
    	String packFile = UtilSowordsBase.getEvderiaSoundPackDir() + "/" + packName;		//路径    	 
    	File file = new File(packFile);							
    	// A missing file and a zero-length file both count as not downloaded.
    	if (file.exists() &&  0 != file.length() ) {
    		bDownLoad =  true;		
		}
    	return bDownLoad;
    }

    private LayoutInflater inflater;
    private ArrayList<Element> elements;
    private ArrayList<Element> elementsData;//reserve the data of elements
    private int indentionBase;

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView bookType;
        TextView contentText;
        ImageView disclosureImg;
        RelativeLayout treeViewNode;
        View viewLine;
        TextView downloadStatText;				//下载标识
    }
}
