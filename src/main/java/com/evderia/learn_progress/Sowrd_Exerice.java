/*
 * Runs a spelling-style drill with correction rounds over a word list, in sequential or shuffled
 * order. Each word's status lives in row 0 of two parallel tables, one in natural order and one in
 * a random permutation. b_rand decides which table drives the order and the round checks, while
 * Dosel writes both. A wrong answer stamps the word with the error level i_wrong_flag, or the next
 * level inside a correction round, and correction replays words level by level until none remain,
 * after which i_current_state advances. init or initFromRecover must run first.
 */
package com.evderia.learn_progress;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Sowrd_Exerice 
{
	public 		int 		i_total_number;  	//总数量
	public 		int 		i_pass_number;      //已完成的数量
	public 		int 		i_current_index;    //当前索引
	public 		int 		i_current_state;    //当前状态
	public 		int 		i_wrong_flag;     	//错误的标记，0是未做，1是正确
	/**
	 * Row 0 status: 0 not yet answered this round, 1 answered right, 2 or more the error level at
	 * which it was missed; row 1 holds the word index.
	 */
	public		int[][] 	array_words_order;  //0为完成状态，1为序号
	public		boolean 	b_rand;  			//是否乱序了,
	public		int[][] 	array_words_random; //乱序之后的
	public      boolean 	b_wrong_circle;  	//是否在纠错轮中
	
	
	public void init(int total)
	{
		this.i_total_number = total;
		i_pass_number = 0;
		i_current_index = 0;
		
		i_current_state = 0; 
		b_wrong_circle = false;
		i_wrong_flag = 2;    //错误的标记从2开始。当检查到一轮没记住的，就认为开始纠错轮
		
		b_rand = false; //是否乱序
		
		array_words_order = new int[2][i_total_number];
		for(int i=0;i<i_total_number;i++)
		{
			array_words_order[0][i] = 0;
			array_words_order[1][i] = i;
		}
		
		//乱序
		Set<Integer>	setRanIndex = new HashSet<Integer>(); 
		Random ran = new Random();
		array_words_random = new int[2][i_total_number];
		for(int i = 0;i<i_total_number;i++)
		{	
			array_words_random[0][i] = 0;
			// Rejection sampling redraws until an unused value comes up, so row 1 becomes a
			// permutation of 0..total-1; it terminates because an unused value always remains.
			int value = ran.nextInt(i_total_number);
			while(setRanIndex.contains(value))
				value = ran.nextInt(i_total_number);
			setRanIndex.add(value);
			array_words_random[1][i] = value;
		}
	}	
	
	//从保存的状态恢复
	public void initFromRecover(int[][] temp_words_order, int[][] temp_words_random,int total_number, int i_state, boolean b_temp_rand) 
	{		
		// The passed arrays are stored themselves, not copied, so the caller's tables and this
		// object share later updates.
		this.array_words_order	= temp_words_order;
		this.array_words_random	= temp_words_random;
		this.i_total_number = total_number;
		i_pass_number = 0;
		i_current_index = 0;
		
		i_current_state = i_state; 
		i_wrong_flag = 2;    //错误的标记从2开始。当检查到一轮没记住的，就认为开始纠错轮
		
		b_rand = b_temp_rand; //是否乱序
		
		boolean b_has_wrong  = false;
		
		//根据i_current_state更新b_wrong_circle
		if(this.i_current_state == 0 || this.i_current_state > 0)  //检测当前的一轮有没有0
		{
			b_wrong_circle = true;	//没有0，这一轮已做完，在纠错轮中
			for(int i=0;i<i_total_number;i++)
			{
				if(array_words_order[0][i] < 1)
					b_wrong_circle = false;
				
				if(i_current_state == 0)  //第一遍
				{
					if(array_words_order[0][i] == 1)
						i_pass_number++; 
				}
				
				if(i_current_state >0)
				{
					// After round 0, both unanswered and right-answered words count as passed.
					if(array_words_order[0][i] == 0 || array_words_order[0][i] == 1)
						i_pass_number++; 
				}
					
				if(array_words_order[0][i] >= 2)
					b_has_wrong = true;
			}	
			
			if(b_wrong_circle == false)
			{
				if(b_has_wrong)//有错误的,找出i_wrong_flag
				{
					// Outside a correction round the level is the highest stamp present, e.g.
					// statuses [0,2,3] give 3.
					int i_first_flag = array_words_order[0][0];
					i_wrong_flag =  i_first_flag;
					for(int i=0;i<i_total_number;i++)
					{
						if(array_words_order[0][i] >= i_wrong_flag)
						{
							i_wrong_flag = array_words_order[0][i];
						}
					}
				}
			}
			else //在错误轮中
			{
				//从已经错误的轮中找到要纠错的i_wrong_flag
				//i_wrong_flag,先找出一个2开始
				for(int i=0;i<i_total_number;i++)
				{
					if(array_words_order[0][i] >= 2)
					{
						 i_wrong_flag = array_words_order[0][i];
						 break;
					}
				}
				
				//i_wrong_flag,找出一个小的
				for(int i=0;i<i_total_number;i++)
				{
					// Inside a correction round replay starts from the lowest level of 2 or more,
					// e.g. [1,3,2] gives 2.
					if((array_words_order[0][i] <= i_wrong_flag) && (array_words_order[0][i] >= 2))
					{
						i_wrong_flag = array_words_order[0][i];
					}
				}
			}
		}
		else
			i_current_state = 0;
			
		UpdateInfo();  //更新信息，新建的时候更新下信息
	}

	
	public void Dosel(boolean sel) //false是忘了，true是记住了
	{	
		//按顺序做  
		if(sel) //选择的是对的
		{
			//标记为记住
			for(int i=0;i<i_total_number;i++)
			{
				if(array_words_order[1][i] == i_current_index)
				{
					array_words_order[0][i] = 1;
					break;
				}
			}
			//标记为记住
			for(int i=0;i<i_total_number;i++)
			{
				if(array_words_random[1][i] == i_current_index)
				{
					array_words_random[0][i] = 1;
					break;
				}
			}
			
			if(b_wrong_circle == false)  //不在纠错轮中
			{
				if(i_current_state == 0)  //只在第一遍计数
				{
					i_pass_number++; 
				}
				
				//检查这一轮是否完成
				boolean b_circle = true;   //是否初次循环完成
				for(int i = 0;i<i_total_number;i++)
				{
					if(b_rand == false)
					{
						if(array_words_order[0][i] == 0)
						{
							b_circle = false;
							break;
						}
					}
					else
					{
						if(array_words_random[0][i] == 0)
						{
							b_circle = false;
							break;
						}
					}
				}
				
				// With no unanswered word left, the round is either all right, which advances
				// i_current_state and clears both tables, or it has misses and a correction round
				// begins.
				if(b_circle)  //初次已经进完成
				{
					b_wrong_circle = false;//检查这一轮是否全部是1
					for(int i = 0;i<i_total_number;i++)
					{
						if(b_rand == false)
						{
							if(array_words_order[0][i] != 1)
							{
								b_wrong_circle = true;
								break;
							}
						}
						else
						{
							if(array_words_random[0][i] != 1)
							{
								b_wrong_circle = true;
								break;
							}
						}
					}
					
					if(b_wrong_circle == false)//全部正确，进行下一轮
					{
						i_current_state++;
						for(int i = 0;i<i_total_number;i++)
						{
							array_words_order[0][i] = 0;
							array_words_random[0][i] = 0;
						}
					}
				}
				UpdateInfo();	
			}		
			else   //纠错轮中
			{
				if(b_wrong_circle) //已经在错误轮中
				{
					// Every right answer in a correction round counts as passed, while the main
					// pass counts only in round 0.
					i_pass_number++;
					
					boolean b_circle = true;   //当前错误标记是否已经纠正完
					for(int i = 0;i<i_total_number;i++)
					{
						if(b_rand == false)
						{
							if(array_words_order[0][i] == i_wrong_flag)
							{
								b_circle = false;
								break;
							}
						}
						else
						{
							if(array_words_random[0][i] == i_wrong_flag)
							{
								b_circle = false;
								break;
							}
						}
					}
					
					// The current level is cleared; if words missed again were stamped at the next
					// level, the flag moves to it, otherwise correction is over and the next round
					// starts.
					if(b_circle)  //错误轮已经完成
					{
						b_wrong_circle = false;//检查下一个错误轮是否有标记的数值
						for(int i = 0;i<i_total_number;i++)
						{
							if(b_rand == false)
							{
								if(array_words_order[0][i] == (i_wrong_flag+1))
								{
									b_wrong_circle = true;
									break;
								}
							}
							else
							{
								if(array_words_random[0][i] == (i_wrong_flag+1))
								{
									b_wrong_circle = true;
									break;
								}
							}
						}
						
						if(b_wrong_circle == false)//没有错误了，进行下一轮
						{
							i_current_state++;
							for(int i = 0;i<i_total_number;i++)
							{
								array_words_order[0][i] = 0;
								array_words_random[0][i] = 0;
							}
						}
						
						if(b_wrong_circle == true) //如果错误轮完成之后，下一个轮有标记，再加一
						{
							i_wrong_flag++;
						}
					}
					//更新信息
					UpdateInfo();
				}
			}
		}
		else
		{
			//标记为错误
			for(int i=0;i<i_total_number;i++)
			{
				if(array_words_order[1][i] == i_current_index)
				{
					// Misses in the main pass take the current level; misses during correction
					// take the next level so they are replayed after the current one.
					if(b_wrong_circle == false)
						array_words_order[0][i] = i_wrong_flag;
					else
						array_words_order[0][i] = i_wrong_flag+1;
					break;
				}
			}
	
			//标记为错误
			for(int i=0;i<i_total_number;i++)
			{
				if(array_words_random[1][i] == i_current_index)
				{
					if(b_wrong_circle == false)
						array_words_random[0][i] = i_wrong_flag;
					else
						array_words_random[0][i] = i_wrong_flag+1;
					break;
				}
			}
			
			if(b_wrong_circle == false)  //正常流程
			{
				if(i_current_state >0)
				{
					i_pass_number--; 
				}
				
				//检查这一轮是否完成
				boolean b_circle = true;
				for(int i = 0;i<i_total_number;i++)
				{
					if(b_rand == false)
					{
						if(array_words_order[0][i] == 0)    //如果0不存在，就是完成了，结束这一轮
						{
							b_circle = false;
							break;
						}
					}
					else
					{
						if(array_words_random[0][i] == 0)    //如果0不存在，就是完成了，结束这一轮
						{
							b_circle = false;
							break;
						}
					}
				}
					
				if(b_circle)  //完成之后，进入纠错轮 b_wrong_circle=true
				{
					b_wrong_circle = true;
				}
				UpdateInfo();
			}
			else  //如果已经在纠错轮中，检查是否这一轮已经完成，已经完成，进到下一轮
			{
				//先检查之前的错误轮是否完成完成纠正
				if(b_wrong_circle) //已经在错误轮中
				{
					boolean b_circle = true;   //当前错误标记是否已经纠正完
					for(int i = 0;i<i_total_number;i++)
					{
						if(b_rand == false)
						{
							if(array_words_order[0][i] == i_wrong_flag)
							{
								b_circle = false;
								break;
							}
						}
						else
						{
							if(array_words_random[0][i] == i_wrong_flag)
							{
								b_circle = false;
								break;
							}
						}
					}
						
					// Trace with 3 words in order and flag 2: right, wrong, wrong gives [1,2,2]
					// and starts correction at word 1; right on it, then wrong on word 2 makes
					// [1,1,3], so the level moves to 3 and word 2 is replayed.
					if(b_circle)
					{
						i_wrong_flag++;  //进入下一个错误标记
					}
				}
				UpdateInfo();
			}
		}
	}
	
	public void UpdateInfo()
	{
			//找到下一个索引
			for(int i = 0;i < i_total_number; i++)
			{	
				int temp = 0;
				if(b_rand == false)
					temp = array_words_order[0][i];
				else
					temp = array_words_random[0][i];
					
				// The target status is 0 in the main pass and the current error level during
				// correction; if no word matches, i_current_index stays as it was.
				if(temp == (b_wrong_circle==false?0:i_wrong_flag))
				{
					// The word index is read from the same table as the status, so in shuffled
					// mode the random permutation sets the order.
					i_current_index = (b_rand==false)?array_words_order[1][i]:array_words_random[1][i];
					break;
				}
			}
	}
}
