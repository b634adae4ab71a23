/*
 * Runs a cyclic review of a word list: NextWord and PreWord step freely within bounds, and DoRight
 * marks the current word as done and moves on, wrapping to the start. When every word has been
 * marked, the round counter i_current_state rises and all marks reset.
 */
package com.evderia.learn_progress;

public class Evderia_RepeatExerice 
{
	public 		int 		i_total_number;  //总数量
	public 		int 		i_pass_number;      //已记住的数量
	public 		int 		i_current_index;    //当前索引
	public 		int 		i_current_state;    //当前状态
	public		int[][] 	array_words_order;  //0为记住状态，1为序号
	
	public void init(int total)
	{
		this.i_total_number = total;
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
	
	public void NextWord() //下一个
	{
		i_current_index++;
		if(i_current_index > i_total_number-1)
			i_current_index = i_total_number-1;
	}
	
	public void PreWord()  //上一个
	{
		i_current_index--;
		if(i_current_index < 0)
			i_current_index = 0;
	}
	
	public void DoRight()
	{	
		//按顺序做  
		if(array_words_order[0][i_current_index] == 0) //如果这个没有处理，就处理掉,如果处理了，就不处理了
		{
			array_words_order[0][i_current_index] = 1;  //处理掉
			
			if(i_current_state == 0)  //只在第一遍计数
			{
				i_pass_number++; 
			}
			
			//检查这一轮是否还有没处理的
			boolean b_circle = false;
			for(int i = 0;i<i_total_number;i++)
			{
				if(array_words_order[0][i] == 0)
				{
					b_circle = true;
					break;
				}
			}
			
			// No unmarked word is left, so a full round is complete and row 0 is cleared for the
			// next one.
			if(!b_circle)
			{
				i_current_state++;
				for(int i = 0;i<i_total_number;i++)
					array_words_order[0][i] = 0;
			}
		}
			
		//下一个
		i_current_index++;
		// The index advances even for an already-marked word; past the last index it wraps, e.g.
		// with 5 words index 4 goes to 0.
		if(i_current_index > (i_total_number-1))   //循环记忆
			i_current_index = 0;
	}	
}
