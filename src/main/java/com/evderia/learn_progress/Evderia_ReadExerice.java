/*
 * Drives a two-phase drill over a list of word indices: a memorising pass that shows each pending
 * word once, then a test pass where each shown word is answered as remembered or forgotten.
 * RecordUpdateInfo advances the memorising pass and Dosel records test answers. Both end in
 * UpdateInfo, which picks the next word from the shared status row. init must run first to size
 * the arrays.
 */
package com.evderia.learn_progress;

public class Evderia_ReadExerice 
{
	public 		int 		i_total_number;  	//总数量
	public 		int 		i_pass_number;      //已完成的数量
	public 		int 		i_current_index;    //当前索引
	public 		int 		i_current_state;    //当前状态
	/**
	 * Row 0 is each word's status (0 pending, 1 shown and awaiting its test answer, 2 remembered);
	 * row 1 maps a slot to its word index and is the identity order set by init.
	 */
	public		int[][] 	array_words_order;  //0为完成状态，1为序号
	public		boolean		b_record;
	public		int			i_record_total;
	public		int			i_record_index;
	public      boolean 	b_wrong_circle;  	//是否在纠错轮中
	public void init(int total)
	{
		b_record = true;
		i_record_index = 0;
		this.i_total_number = total;
		i_record_total = i_total_number;
		i_pass_number = 0;
		i_current_index = 0;
		
		i_current_state = 0; 
		
		array_words_order = new int[2][i_total_number];
		for(int i=0;i<i_total_number;i++)
		{
			array_words_order[0][i] = 0;
			array_words_order[1][i] = i;
		}
	}	
	//记录功能
	public boolean  RecordUpdateInfo()
	{
		array_words_order[0][i_current_index] = 1;
		//下一个
		i_record_index++;
		// Once i_record_total words have been shown, testing starts; e.g. with 3 words the third
		// call sets b_record false, and UpdateInfo then selects the first status-1 word, index 0.
		if(i_record_index >= i_record_total)
		{
			i_record_index = 0;
			b_record = false;
		}	
		UpdateInfo();
		return b_record;
	}
	
	public void Dosel(boolean sel) //false是忘了，true是记住了
	{	
		//记录
		if(sel)
		{
			array_words_order[0][i_current_index] = 2;  
			// Right answers add a pass in round 0, and in later rounds only while a correction
			// round is running.
			if(i_current_state == 0)
				i_pass_number++; 
			if(i_current_state >0 && b_wrong_circle)
				i_pass_number++;
		}
		else
		{
			array_words_order[0][i_current_index] = 0;  
			// A word missed again in its correction round was already taken off.
			if(i_current_state > 0 && !b_wrong_circle)
				i_pass_number--; 
		}
		
		//检查这一轮是否完成
		boolean b_circle = true;
		for(int i = 0;i<i_total_number;i++)
		{
			if(array_words_order[0][i] == 1)
			{
				b_circle = false;
				break;
			}
		}
		
		if(b_circle)//这一轮完成了
		{
			boolean b_all_right = true;
			for(int i = 0;i<i_total_number;i++)
			{
				if(array_words_order[0][i] != 2)
				{
					b_all_right = false;
					break;
				}
			}	
			if(b_all_right) //这一轮是全对的
			{
				i_current_state++;
				for(int i = 0;i<i_total_number;i++)
				{
					array_words_order[0][i] = 0;
				}
				i_record_index = 0;
				i_record_total = i_total_number;
				b_wrong_circle = false;
				b_record = true;//下一轮继续记住
			}
			else //这一轮有错的
			{
				// Only forgotten words (status 0) are shown again, so the next memorising pass is
				// sized to their count.
				i_record_total = 0;
				for(int i = 0;i<i_total_number;i++)
				{
					if(array_words_order[0][i] == 0) //没记住的
					{
						i_record_total++;
					}
				}
				i_record_index = 0;
				b_wrong_circle = true;
				b_record = true;//下一轮继续记住
			}
			UpdateInfo();
		}
		else	//没有完成继续
		{
			//下一个
			i_record_index++;
			UpdateInfo();
		}
	}
	
	public void UpdateInfo()
	{
		// The memorising pass takes the first word still at status 0 and the test pass the first
		// at status 1; if none matches, i_current_index keeps its old value.
		int flag = b_record?0:1;
		//找到下一个索引
		for(int i = 0;i < i_total_number; i++)
		{	
			if(array_words_order[0][i] == flag)
			{
				i_current_index = array_words_order[1][i];
				break;
			}
		}
	}
}
